/*
 * Builds a JSON agent string that describes the app name, device model, OS version and a device
 * identifier. getAgent(Context) reuses Constants.Agent when it is set; otherwise it reads the
 * saved device id and phone from the "userCheChe" preferences, or derives a new id when none is
 * saved. A new id is a name-based UUID of ANDROID_ID, of the telephony device id when ANDROID_ID
 * is missing or is the shared invalid value, or else a random UUID. The static uuid field is
 * shared: getAgent(Context) and getUuid(String) write it, and getUuid() returns null until one of
 * them has run.
 */
package com.ralnelor.cheche.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUuidUtils {

	/**
	 * Holds the last id set by getAgent(Context) or getUuid(String).
	 */
	private static String uuid;

	public static String getAgent(Context context) {
		String Agent;
        // The built string is not stored back into Constants.Agent here, so this branch runs again
        // on each call while that field stays empty.
        if(Constants.Agent != null && !Constants.Agent.equals("")){
            Agent = Constants.Agent;
        }else{
        	SharedPreferences sharedPreferences = context.getSharedPreferences("userCheChe", Context.MODE_PRIVATE);

        	String phone = sharedPreferences.getString("phone", "");
        	String deviceUuid = sharedPreferences.getString("device", "");
        	// A newly derived id is not written to preferences here, and the saved phone is not
        	// copied in this branch.
        	if (deviceUuid.equals("")) { //device为空时生成新的id
        		uuid = getDeviceUuid(context);
			} else {
				uuid = deviceUuid;
				Constants.UserPhone = phone;
			}

            JSONObject _agent = new JSONObject();
            try{
                _agent.put("cc.app","cheche");
                _agent.put("cc.dev", Build.MODEL);
                _agent.put("cc.ver", "1.5.0");
                _agent.put("cc.osver", "Android " + Build.VERSION.RELEASE);
                _agent.put("cc.os", "Android");
                _agent.put("cc.uuid", uuid);
                _agent.put("cc.other", "00000");
            }catch(JSONException e){
                e.printStackTrace();
            }

            Agent = _agent.toString();
        }

        return Agent;
	}
    /**
     * Builds the same JSON as the Context overload from a given id, without reading preferences or
     * changing the static uuid.
     */
    public static String getAgent(String deviceUuid) {
            JSONObject _agent = new JSONObject();
            try{
                _agent.put("cc.app","cheche");
                _agent.put("cc.dev", Build.MODEL);
                _agent.put("cc.ver", "1.5.0");
                _agent.put("cc.osver", "Android " + Build.VERSION.RELEASE);
                _agent.put("cc.os", "Android");
                _agent.put("cc.uuid", deviceUuid);
                _agent.put("cc.other", "00000");
            }catch(JSONException e){
                e.printStackTrace();
            }

        return _agent.toString();
    }

	private static String getDeviceUuid(Context context) {

		final String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID uuid = null;
		try {

			// 9774d56d682e549c 是部分设备共用的无效 ANDROID_ID，此时改用设备号
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
				// nameUUIDFromBytes gives the same UUID for the same input, so the id stays the
				// same across calls on one device.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				final String deviceId = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				// When no telephony id is available, a random UUID is used, which differs on each
				// derivation.
				uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
						.getBytes("utf8")) : UUID.randomUUID();
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} finally {
			if (uuid == null) {
				uuid = UUID.randomUUID();
			}
		}
		return uuid.toString();

	}

	public static String getUuid() {
		return uuid;
	}

    public static String getUuid(String Agent){
        // A null agent returns null and leaves the static uuid unchanged.
        if(Agent == null){
            return null;
        }else{
            try{
                JSONObject agent = new JSONObject(Agent);
                // If parsing fails or "cc.uuid" is missing, the static uuid keeps its previous
                // value and that value is returned.
                uuid = agent.getString("cc.uuid");

            }catch(JSONException e){
                e.printStackTrace();
            }

            return uuid;
        }
    }

}
