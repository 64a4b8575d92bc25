/*
 * Scans a QR code and stores the address it carries without a preselected coin. onResume registers
 * this activity as handler and starts the camera; onPause stops it. handleResult passes the text
 * through extractAddress, saves the result in AppPref and labels it "ETH" when AddressValidator
 * accepts it as an ETH address, otherwise "BTC". It then sets
 * QrcodeAddressScanActivity.resultDelivered and finishes with RESULT_OK. Pause and destroy also
 * set that shared flag.
 */
package com.syritor.ui.activities.wallet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syritor.util.AddressValidator;
import com.syritor.util.AppPref;
import com.google.zxing.Result;

import barcode.scanner.core.view.ScannerView;

import java.util.Locale;

public class ScannerActivity extends Activity implements ScannerView.ResultHandler {

    private static final String TAG = ScannerActivity.class.getSimpleName();
    private ScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ScannerView(this);   // Programmatically initialize the scanner view
        setContentView(scannerView);   // Set the scanner view as the content view
        scannerView.setAutoFocus(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();         // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();           // Stop camera on pause
        QrcodeAddressScanActivity.resultDelivered = true;
    }

    /**
     * Stores the address extracted from the scan result together with its guessed coin and finishes.
     */
    @Override
    public void handleResult(Result rawResult) {
        scannerView.resumeCameraPreview(this);
        String mResult = "K handleResult : rawResult: " + rawResult;
        // The address is stored whether or not it validates, and no amount is stored.
        AppPref.setQRCode(extractAddress(rawResult.getText()));
        if (AddressValidator.isValidAddress("ETH",extractAddress(rawResult.getText()))){
            AppPref.setQRCodeCoin("ETH");
        }else {
            // Any text that fails the ETH check is labelled BTC without being checked as a BTC
            // address.
            AppPref.setQRCodeCoin("BTC");
        }

        QrcodeAddressScanActivity.resultDelivered = true;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * On API 21 to 25 sets the German locale if German is the language selected in the app,
     * otherwise the English one.
     * @param MyOverrideConfig
     */
    @Override
    public void applyOverrideConfiguration(Configuration MyOverrideConfig)
    {
        if(android.os.Build.VERSION.SDK_INT >= 21)
        {
            if (android.os.Build.VERSION.SDK_INT <= 25)
            {
                String langCode = AppPref.getSelectedLanguage();
                if (langCode!=null)
                {
                    if(langCode.equalsIgnoreCase("de"))
                    {
                        MyOverrideConfig.setLocale(Locale.GERMAN);
                    }
                    else
                    {
                        MyOverrideConfig.setLocale(Locale.ENGLISH);
                    }
                }
                else
                {
                    MyOverrideConfig.setLocale(Locale.ENGLISH);
                }
            }
        }
        super.applyOverrideConfiguration(MyOverrideConfig);
    }

    /**
     * Removes the scheme and query only when the text has both ":" and a "?" after the first
     * colon: "bitcoin:1Abc?amount=1" gives "1Abc". "bitcoin:1Abc" is returned whole, scheme
     * included, and nothing is trimmed.
     */
    public String extractAddress(String qrString){

        String resultAddress = qrString;
        String mString = "K extractAddress : qrString:  " + qrString;
        String mResult = "K extractAddress : resultAddress:  " + resultAddress;
        if (resultAddress.contains(":"))
        {
            if (resultAddress.contains("?"))
            {

                String[] separatedString = resultAddress.split(":");
                String mSeparatedString = "K inside if separatedString : " + separatedString;
                if (separatedString.length > 1)
                {
                    String mSeparatedStringLength = "K inside if  if separatedString.length " + separatedString.length;
                    if (separatedString[1].contains("?"))
                    {
                        // Without a limit, "1Abc?" gives ["1Abc"], and "?x" gives ["", "x"], which
                        // yields an empty address.
                        String[] separatedStringTwo = separatedString[1].split("\\?");
                        String mseparatedStringTwo = "K inside if  if separatedStringTwo: " + separatedStringTwo;
                        if (separatedStringTwo.length>0)
                        {
                            String mseparatedStringTwoLength = "K inside if -> if -> if -> separatedStringTwo.length : " + separatedStringTwo.length;
                            resultAddress = separatedStringTwo[0];
                            String mresultAddress = "K inside if -> if -> if -> resultAddress : " + resultAddress;
                        }
                    }
                }



            }
        }

        return resultAddress;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction also marks the result as delivered, covering exits that do not pass through
        // handleResult.
        QrcodeAddressScanActivity.resultDelivered = true;
    }
}
