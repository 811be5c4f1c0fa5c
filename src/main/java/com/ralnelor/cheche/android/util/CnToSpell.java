/*
 * Turns a string into lowercase, toneless pinyin one character at a time through pinyin4j. Each
 * character that has a reading gives its first reading, and every other character is copied as it
 * is.
 */
package com.ralnelor.cheche.android.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、不带声调），如“北京市”转为“beijingshi”
 */
public class CnToSpell {

    private CnToSpell() {
    }

    /**
     * 汉字转为全拼，多音字取第一个读音，非汉字原样保留
     */
    public static String converterToSpell(String chines) {
        // The format gives lowercase syllables with no tone marks and writes ü as "v".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuilder pinyinName = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = null;
            // ASCII characters (up to 128) skip the lookup. Above that, pinyin4j returns null for
            // characters that are not Han, and those are appended unchanged below.
            if (c > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // Only a conflicting format combination raises this. The character then falls
                    // through and is copied raw.
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // A polyphonic character always uses its first reading, so a place name may come
                // out with a different reading than the spoken one.
                pinyinName.append(pinyins[0]);
            } else {
                pinyinName.append(c);
            }
        }
        return pinyinName.toString();
    }
}
