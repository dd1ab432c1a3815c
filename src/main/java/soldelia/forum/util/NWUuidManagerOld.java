/*
 * Resolves a per-device id once and caches it in the static UUID field, keeping it in a properties
 * file under a Soldelia folder on external storage. checkDeviceID either reads and verifies that
 * file or asks the server for a new id, using an id built from the Android ID and a timestamp in
 * the meantime. Every write goes through createSerialPropertiesFile, which encrypts the id and
 * stores it with an HMAC checksum. getDeviceIDFromSerialFile reverses those steps and rejects a
 * file that fails any check. getUUID is the lazy entry point that runs the resolution only while
 * UUID is still null or empty.
 */
package soldelia.forum.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import soldelia.forum.service.TPhoneService;

public class NWUuidManagerOld {
    /**
     * Shared id cache: an empty string means not yet resolved. checkDeviceID,
     * createDefaultSerialPropertiesFIle and createSerialPropertiesFile all write it.
     */
    public static String UUID   = "";

    /**
     * Fills UUID from the stored file when it passes its checks. Otherwise it starts creating a
     * new file and falls back to a temporary id. That temporary id is assigned right after the
     * server request is issued, so the caller gets a value at once, and createSerialPropertiesFile
     * replaces it when a server id is stored.
     */
    public static void checkDeviceID(final Context context){
        File sdcard_dir     = Environment.getExternalStorageDirectory();
        // With no external storage there is nowhere to persist an id, so the temporary one is used
        // and nothing is written.
        if(sdcard_dir == null){
            UUID = getTempUUID (context);
            return;
        }

        File dir            = new File(sdcard_dir, "/Soldelia");
        final  File file    = new File(dir, "soldelia_device_id.properties");

        TUtil.printMessage("checkDeviceID(): dir path=" + dir.getAbsolutePath());
        TUtil.printMessage("checkDeviceID(): file path=" + file.getParent());
        TUtil.printMessage("checkDeviceID(): file absolute path=" + file.getAbsolutePath());

        if(file.exists()){
            TUtil.printMessage("checkDeviceID(): Properties file found.");
            // Stays null when getDeviceIDFromSerialFile rejects the file or throws, which sends
            // control to the delete-and-recreate branch.
            String unique_id = null;

            try{
                unique_id   = getDeviceIDFromSerialFile(file);
            }catch (Exception e){
                TUtil.printException(e);
            }

            if(unique_id != null) {
                UUID = unique_id;
            }else{
                // Delete the incorrect file
                if(file.delete()){
                    TUtil.printMessage("checkDeviceID(): serial file has been deleted! (path=" + file.getAbsolutePath() + ")");
                }
                // Create a new file
                createSerialFile(file, context);
                // Assigned after createSerialFile has issued its request, so a response that
                // arrives later overwrites this value with the server id.
                UUID = getTempUUID (context);
            }
        }else{
            // Create a new file
            createSerialFile(file, context);
            UUID = getTempUUID (context);
        }
    }

    // Failed path 1, get temp unique id from Android ID + nanoTime
    public static String getTempUUID (Context context){
        StringBuffer temp_id = new StringBuffer();

        if(context != null){
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            temp_id.append(android_id);
            temp_id.append(System.nanoTime());
        }

        return temp_id.toString();
    }

    // Failed path 2, store a temp unique id into the local file
    public static void createDefaultSerialPropertiesFIle (File file, Context context){
        TUtil.printMessage("createDefaultSerialPropertiesFIle(): Device ID not exist and write OK using time stamp....");
        UUID    = getTempUUID(context);

        try {
            createSerialPropertiesFile (file, UUID, false);
        }catch (Exception e){
            TUtil.printException(e);
        }
    }

    /**
     * Creates the parent folder if needed, then asks the server for an id. The success path stores
     * that id with mode "0". The error listener, a failed write of the response and a failure to
     * start the request all fall back to createDefaultSerialPropertiesFIle.
     */
    public static void createSerialFile(final File serial_file, final Context context){
        String parent   = serial_file.getParent();
        File dir        = new File(parent);

        if(!dir.exists()){
            try{
                dir.mkdirs();
                TUtil.printMessage("createSerialFile(): directories have been created, path=" + dir.getAbsolutePath());
            }catch (Exception e){
                TUtil.printException(e);
            }
        }

        try {
            TUtil.printMessage("Device ID not exist, query server for a new UUID then write it");
            TPhoneService.newInstance(NWUuidManager.class).getDeviceID(new Response.Listener<String>() {
                @Override
                public void onResponse(String device_id) {
                    try {
                        createSerialPropertiesFile(serial_file, device_id, true);
                        TUtil.printMessage("createSerialFile(): Properties file has been created! ");
                    }catch (Exception e){
                        TUtil.printException(e);
                        createDefaultSerialPropertiesFIle (serial_file, context);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    TUtil.printException(error);
                    createDefaultSerialPropertiesFIle (serial_file, context);
                }
            });
        }catch (Exception e){
            TUtil.printException(e);
            createDefaultSerialPropertiesFIle (serial_file, context);
        }
    }

    public static void createSerialPropertiesFile(File file, String device_id, boolean isNewCreated) throws Exception{

        if(device_id == null || device_id.length() <= 0){
            throw new Exception("Invalid device id!");
        }else{
            // UUID is set before encryption, so a later failure in this method still leaves the
            // in-memory id in place even though no file gets written.
            UUID = device_id;
        }

        TUtil.printMessage("createSerialPropertiesFile(): uuid=" + device_id);
        // To encrypt the device id
        String uuid_encrypted   = SimpleCrypto.encrypt("YOUR_ENCRYPTION_KEY", device_id);

        // To calculate the checksum, using HMAC_SHA1
        String uuid_cksum       = StringCodec.hmacSha1Digest(uuid_encrypted, "YOUR_ENCRYPTION_KEY");

        TUtil.printMessage("createSerialPropertiesFile(): encrypted=" + uuid_encrypted);
        TUtil.printMessage("createSerialPropertiesFile(): checksum=" + uuid_cksum);
        // Nothing is written unless both the ciphertext and its checksum exist. The caller's catch
        // then takes the fallback path.
        if(uuid_encrypted == null || uuid_cksum == null){
            throw new Exception("Invalid device id!");
        }else{

            // Opening the stream truncates any existing file, so a rewrite replaces both the old
            // id and its checksum.
            FileOutputStream fos = new FileOutputStream(file);
            Properties properties   = new Properties();
            properties.setProperty("device_id", uuid_encrypted);
            properties.setProperty("checksum",  uuid_cksum);
            // "0" marks an id obtained from the server and "1" a temporary one. The reader never
            // checks this key.
            properties.setProperty("mode",      isNewCreated ? "0" : "1");
            properties.store(fos, "Device ID used for Forum apps push notification. Please do not delete or change this file!");

        }

    }

    /**
     * Returns the decrypted id, or null when either key is missing or empty, when the recomputed
     * HMAC of the stored ciphertext differs from the stored checksum, when decryption fails or
     * yields an empty string, or on an IOException.
     */
    public static String getDeviceIDFromSerialFile (File file){
        String unique_id    = null;

        try{
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            Properties properties   = new Properties();
            properties.load(bis);

            String uuid_encrypted   = properties.getProperty("device_id");
            String uuid_cksum       = properties.getProperty("checksum");
            TUtil.printMessage("getDeviceIDFromSerialFile(): encrypted uuid=" + uuid_encrypted + ", checksum=" + uuid_cksum);
            // Checking the checksum of device id
            if(uuid_encrypted != null && uuid_encrypted.length() > 0 && uuid_cksum != null && uuid_cksum.length() > 0){
                // To compare if they are the same
                String cal_cksum    = StringCodec.hmacSha1Digest(uuid_encrypted, "YOUR_ENCRYPTION_KEY");
                TUtil.printMessage("getDeviceIDFromSerialFile(): cal_checksum=" + cal_cksum);
                // The checksum covers the ciphertext rather than the plain id, so an edited
                // device_id value is rejected before any decryption is attempted.
                if(uuid_cksum.equals(cal_cksum)){
                    String uuid_decrypted  = null;

                    try{
                        uuid_decrypted  = SimpleCrypto.decrypt("YOUR_ENCRYPTION_KEY", uuid_encrypted);

                        TUtil.printMessage("getDeviceIDFromSerialFile(): decrypted uuid=" + uuid_decrypted);
                        if(uuid_decrypted != null && uuid_decrypted.length() > 0){
                            unique_id   = uuid_decrypted;
                        }
                    }catch(Exception e){
                        TUtil.printException(e);
                    }
                }
            }
        }catch (IOException e){
            TUtil.printException(e);
        }
        return unique_id;
    }

    /**
     * Double-checked lazy init: the unlocked test skips locking once an id exists, and the second
     * test inside the lock stops two threads from both running checkDeviceID.
     */
    public static String getUUID(final Context context){
        if(UUID == null || UUID.length() <= 0){
            synchronized (NWUuidManager.class){
                if(UUID == null || UUID.length() <= 0){
                    checkDeviceID(context);
                }
            }
        }
        return UUID;
    }
}
