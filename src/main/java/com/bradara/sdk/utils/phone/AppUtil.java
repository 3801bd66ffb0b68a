/*
 * Loads a raw resource fully into a string.
 */
package com.bradara.sdk.utils.phone;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppUtil {

    // The raw resource as UTF-8 text ("" when it cannot be read)
    public static String getRaw(Context context, int rawId) {
        try {
            // An unknown id throws Resources.NotFoundException, which is caught below like any
            // read error.
            InputStream in = context.getResources().openRawResource(rawId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Bytes are gathered first and decoded once, so multi-byte characters split across
                // 4096-byte reads stay intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Callers cannot tell an unreadable resource from an empty one.
            return "";
        }
    }
}
