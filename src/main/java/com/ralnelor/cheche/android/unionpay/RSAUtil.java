/*
 * Verifies a Base64 signature over a data string against one of two embedded public keys chosen by
 * mode. Every failure in key decoding, algorithm setup or signature decoding returns false instead
 * of throwing.
 */
package com.ralnelor.cheche.android.unionpay;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 银联支付结果验签：用银联公钥校验 result_data 中 data 的签名（SHA1withRSA，签名为 Base64）。
 */
public class RSAUtil {

    /**
     * 银联公钥（X.509 格式的 Base64），生产环境（mode "00"）和测试环境（mode "01"）各一个，接入时填写。
     * 未填写时验签不通过。
     */
    public static final String PUBLIC_KEY_PRODUCT = "";
    public static final String PUBLIC_KEY_TEST = "";

    private RSAUtil() {
    }

    /**
     * @param data 支付控件返回的原始数据
     * @param sign data 的签名（Base64）
     * @param mode 00 生产环境，01 测试环境
     * @return 签名正确时为 true
     */
    public static boolean verify(String data, String sign, String mode) {
        // Only exactly "00" selects the production key; any other mode, including null, uses the
        // test key.
        String key = "00".equals(mode) ? PUBLIC_KEY_PRODUCT : PUBLIC_KEY_TEST;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // The signed bytes are the UTF-8 encoding of data, so the string must reach here
            // exactly as the plugin returned it.
            signature.update(data.getBytes(Charset.forName("UTF-8")));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // 公钥或签名格式不对，验签不通过
            e.printStackTrace();
            return false;
        }
    }
}
