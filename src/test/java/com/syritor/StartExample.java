package com.syritor;

import android.app.Activity;

import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.LaunchActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.SplashActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start example (README's start command), against the stand-ins that start.sh runs. It does
 * the host's part (Host: the Application from the manifest, the permissions a user grants, the
 * main looper, the services and activities the app starts) and taps and types what a user does:
 * get started on the launch screen, the phone number (+49 and SYRITOR_PHONE, default 1511234567)
 * and the OTP (SYRITOR_OTP, or the one the server printed to target/standin-server.log). It prints
 * each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandIns.androidRetrofit();
        Host.device();
        String phone = System.getenv().getOrDefault("SYRITOR_PHONE", "1511234567");
        System.out.println("screen: " + SplashActivity.class.getName());
        Host.launch(null);
        Host.tap(print(Host.open(LaunchActivity.class)), R.id.alsBtnGetStarted);
        AuthActivity auth = print(Host.open(AuthActivity.class));
        Host.phoneNumber(auth, phone);
        Host.waitFor("the OTP screen", () -> auth.findViewById(R.id.otp_frag_inputOtp) != null);
        String[] otp = {System.getenv("SYRITOR_OTP")};
        Host.waitFor("the OTP", () -> otp[0] != null || (otp[0] = otpInServerLog(phone)) != null);
        System.out.println("typing the OTP " + otp[0]);
        Host.keypad(auth, otp[0]);
        Host.tap(auth, R.id.fov_btnNext);
        print(Host.open(ChatContactSyncInitialize.class));
        print(Host.open(MainActivity.class));
    }

    private static <T extends Activity> T print(T screen) {
        System.out.println("screen: " + screen.getClass().getName());
        return screen;
    }

    /** The last OTP the stand-in server printed for +49 and that number, or null. */
    private static String otpInServerLog(String phone) {
        try {
            List<String> lines = Files.readAllLines(Path.of("target/standin-server.log"));
            Pattern sent = Pattern.compile("OTP for \\+49 " + phone + ": (\\d{6})");
            String otp = null;
            for (String line : lines) {
                Matcher m = sent.matcher(line);
                if (m.find()) otp = m.group(1);
            }
            return otp;
        } catch (Exception e) {
            return null;
        }
    }
}
