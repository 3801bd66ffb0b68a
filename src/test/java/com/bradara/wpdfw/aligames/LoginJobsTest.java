package com.bradara.wpdfw.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradara.sdk.view.dialog.LoginSelect;
import com.bradara.sdk.view.dialog.SaveAccountDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void quickRegisterLogsTheGameIn() throws Exception {
        game.callFromGame("SDKLogin", "");
        assertNull(activity.findViewById(R.id.activity_splash));
        LoginSelect select = awaitDialog(LoginSelect.class);
        click(select, "quick_register");
        awaitDialog(SaveAccountDialog.class);
        JSONObject info = new JSONObject(awaitGame("LoginInfo"));
        assertTrue(info.has("deviceId"));
        assertEquals(com._65.sdk._65SDK.getInstance().getUid(), info.getString("uid"));
        File[] pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
    }
}
