/*
 * Scans a QR code with a camera ScannerView and turns its text into a recipient address for the
 * coin passed in the "selectedCoin" intent extra. onResume registers this activity as result
 * handler and starts the camera; onPause stops it. Each decoded result goes through handleResult
 * into handleScannedText. That method accepts either a plain address or a "scheme:address" text
 * with an optional "?query" that may carry an amount. It checks the scheme against the selected
 * coin and the address with AddressValidator. Each branch that finishes leaves coin, address and
 * amount in AppPref (all three cleared on rejection), sets RESULT_OK and sets the static
 * resultDelivered flag.
 */
package com.syritor.ui.activities.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.syritor.util.AddressValidator;
import com.syritor.util.AppPref;
import com.google.zxing.Result;

import barcode.scanner.core.view.ScannerView;

import java.util.Locale;

/**
 * This activity is designed to scan toAddress qrcode of transaction recipient
 * It validates the content with embedded AddressValidator utility class.
 */
public class QrcodeAddressScanActivity extends Activity implements ScannerView.ResultHandler {
    private static final String TAG = QrcodeAddressScanActivity.class.getSimpleName();

    /**
     * Static flag shared with ScannerActivity, which also writes it. The shown code only ever
     * assigns true: on pause, before each finish here, and on pause, result and destroy in
     * ScannerActivity.
     */
    public static boolean resultDelivered = false;
    private ScannerView scannerView;
    private String selectedCoin;
    /**
     * Starts empty, so a URI whose query has no amount parameter stores "" as the amount.
     */
    private String qrAmount = "";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ScannerView(this);
        setContentView(scannerView);
        // This coin decides which URI schemes are accepted and which coin AddressValidator checks
        // the address against.
        selectedCoin = getIntent().getStringExtra("selectedCoin");
        scannerView.setAutoFocus(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts so that the first decoded frame
        // reaches handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
        // Pausing counts as delivery even when nothing was scanned, for example when the user
        // leaves the screen.
        resultDelivered = true;
        resultDelivered = true;
    }

    /**
     * On API 21 to 25 sets the German locale if German is the language selected in the app,
     * otherwise the English one.
     * @param MyOverrideConfig
     */
    @Override
    public void applyOverrideConfiguration(Configuration MyOverrideConfig)
    {
        // Outside API 21 to 25 the configuration is passed to super unchanged.
        if(android.os.Build.VERSION.SDK_INT >= 21)
        {
            if (android.os.Build.VERSION.SDK_INT <= 25)
            {
                String langCode = AppPref.getSelectedLanguage();
                // The comparison ignores case, so "DE" selects German while "fr" or a null
                // language selects English.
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
     * Parses a scanned payment URI or plain address, stores it when it is valid for the
     * selected coin and finishes the activity.
     */
    private void handleScannedText(String qrTextString) {
        // Leading or trailing whitespace would otherwise become part of the address in the
        // plain-address branch, which uses this string directly.
        qrTextString = qrTextString.trim();

        String qrTextStringTrim = "K QR scanned qr trimmed space == " + qrTextString;
        String selectedCoinTrim = "K QR scanned qr selectedCoinString == " + selectedCoin;
        // Text containing ":" is treated as a scheme:address URI. Text without one is taken whole
        // as the address in the switch near the end.
        if (qrTextString.contains(":"))
        {
            // Only the "?" case parses a query and amount; without "?" the amount is stored as "".
            if (qrTextString.contains("?"))
            {
                // Splits at every colon, so "bitcoin:1Abc?amount=0.5" gives ["bitcoin",
                // "1Abc?amount=0.5"]. Only the first two parts are used.
                String[] separatedString = qrTextString.split(":");
                if (separatedString.length > 1)
                {
                    if (separatedString[1].contains("?"))
                    {
                        // Limit -1 keeps trailing empty parts, so "1Abc?" gives ["1Abc", ""].
                        // Index 1 therefore exists whenever the segment contains "?".
                        // "1Abc?amount=0.5&label=x" gives ["1Abc", "amount=0.5&label=x"].
                        String[] separatedStringTwo = separatedString[1].split("\\?", -1);
                        if (separatedStringTwo.length>0)
                        {
                            String resultAddress = separatedStringTwo[0].trim();
                            String resultAddressTrim = "K QR contain : and ? resultAddress == " + resultAddress;

                            // Everything after the first "?" up to any second "?" is the query;
                            // later parts are ignored.
                            String otherExtra = separatedStringTwo[1].trim();
                            String otherExtraTrim = "K QR contain : and ? otherExtra == " + otherExtra;

                            // The query's parameters are split at "&"; a lone "amount=0.5" is
                            // the one parameter.
                            if (!otherExtra.isEmpty())
                            {
                                String[] separatedExtras = otherExtra.split("&");
                                String separatedExtrasTrim = "K QR contain : and ? separatedExtras & == " + separatedExtras;

                                if (separatedExtras.length > 0)
                                {
                                    for (int k = 0; k < separatedExtras.length; k++)
                                    {

                                        // This matches any parameter whose text contains "amount" and "=".
                                        // A later match overwrites an earlier one, and the value
                                        // is the text between the first and second "=".
                                        if (separatedExtras[k].contains("amount") && separatedExtras[k].contains("="))
                                        {
                                            String separatedExtrasTrimK = "K QR contain : and ? separatedExtras k & == " + separatedExtras[k];
                                            // Limit -1 guarantees index 1 even for "amount=",
                                            // which yields ["amount", ""] and stores an empty
                                            // amount. "amount=0.5" stores "0.5".
                                            String[] separatedExtrasAmount = separatedExtras[k].split("=", -1);
                                            String separatedExtrasTrimAmount0 = "K QR contain : and ? separatedExtras k & amount == " + separatedExtrasAmount[0];
                                            String separatedExtrasTrimAmount1 = "K QR contain : and ? separatedExtras k & amount == " + separatedExtrasAmount[1];
                                            qrAmount = separatedExtrasAmount[1].trim();
                                        }
                                    }
                                }
                            }


                            // The scheme is matched by substring on the lowercased text, so
                            // "ETHEREUM" and any scheme containing "ethereum" match. The ethereum
                            // test runs before the bitcoin one.
                            if (separatedString[0].toLowerCase().contains("ethereum"))
                            {
                                Toast.makeText(getApplicationContext(), "ETHERUM QR", Toast.LENGTH_SHORT).show();
                                String qrTextStringTrimEthereumAfterTrim = "K QR contain : ethereum after trim : ==" + resultAddress;
                                // Both ETH and GLAM accept an ethereum scheme; the address is
                                // validated under whichever of them was selected.
                                if (selectedCoin.equalsIgnoreCase("ETH") || selectedCoin.equalsIgnoreCase("GLAM"))
                                {
                                    String selectedCoinTrimEthereum = "K selectedCoinString ETH / GLAM == " +selectedCoin ;
                                    // Only on success are the coin, address and parsed amount kept
                                    // in AppPref.
                                    if (AddressValidator.isValidAddress(selectedCoin,resultAddress)){
                                        AppPref.setQRCodeCoin(selectedCoin);
                                        AppPref.setQRCode(resultAddress);
                                        AppPref.setQRAmount(qrAmount);
                                        // The failure path also returns RESULT_OK but with no
                                        // data, so only this extra and the AppPref values differ
                                        // between success and rejection.
                                        Intent data = new Intent();
                                        data.putExtra("selectedCoin", selectedCoin);
                                        setResult(RESULT_OK, data);
                                    }else {
                                        // Clearing all three values keeps an address or amount
                                        // from an earlier scan from remaining in AppPref after a
                                        // rejected one.
                                        AppPref.setQRCodeCoin("");
                                        AppPref.setQRCode("");
                                        AppPref.setQRAmount("");
                                        Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                    }

                                    // The flag is set before finish so it already holds when the
                                    // activity ends.
                                    resultDelivered = true;
                                    finish();
                                }
                                else
                                {
                                    // A scheme that does not fit the selected coin is rejected
                                    // without validating the address, for example an ethereum URI
                                    // while BTC is selected.
                                    String selectedCoinTrimEthereumNot = "K selectedCoinString ETH / GLAM err 1 == " +selectedCoin;
                                    AppPref.setQRCodeCoin("");
                                    AppPref.setQRCode("");
                                    AppPref.setQRAmount("");
                                    Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    resultDelivered = true;
                                    finish();
                                }
                            }
                            else if (separatedString[0].toLowerCase().contains("bitcoin"))
                            {
                                Toast.makeText(getApplicationContext(), "BITCOIN QR", Toast.LENGTH_SHORT).show();
                                String qrTextStringTrimBitcoinAfterTrim = "K QR contain : bitcoin resultAddress ==" + resultAddress;
                                // A bitcoin scheme is accepted only when BTC is the selected coin.
                                if (selectedCoin.equalsIgnoreCase("BTC"))
                                {
                                    String selectedCoinStringBtc = "K QR selectedCoinString BTC 1 == " + selectedCoin;
                                    if (AddressValidator.isValidAddress(selectedCoin,resultAddress)){
                                        AppPref.setQRCodeCoin(selectedCoin);
                                        AppPref.setQRCode(resultAddress);
                                        AppPref.setQRAmount(qrAmount);
                                        Intent data = new Intent();
                                        data.putExtra("selectedCoin", selectedCoin);
                                        setResult(RESULT_OK, data);
                                    }else {
                                        AppPref.setQRCodeCoin("");
                                        AppPref.setQRCode("");
                                        AppPref.setQRAmount("");
                                        Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                    }

                                    resultDelivered = true;
                                    finish();
                                }
                                else
                                {
                                    String selectedCoinStringBtcNot = "K QR selectedCoinString BTC err == " + selectedCoin;
                                    AppPref.setQRCodeCoin("");
                                    AppPref.setQRCode("");
                                    AppPref.setQRAmount("");
                                    // finish() only requests that the activity end, and the toast
                                    // below uses the application context, so it is still shown.
                                    setResult(RESULT_OK);
                                    resultDelivered = true;
                                    finish();
                                    Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                }

                            }
                            else
                            {
                                // Any other scheme, such as "litecoin:...", is rejected with
                                // cleared values.
                                AppPref.setQRCodeCoin("");
                                AppPref.setQRCode("");
                                AppPref.setQRAmount("");
                                setResult(RESULT_OK);
                                resultDelivered = true;
                                finish();
                                Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            AppPref.setQRCodeCoin("");
                            AppPref.setQRCode("");
                            AppPref.setQRAmount("");
                            Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            resultDelivered = true;
                            finish();
                        }
                    }
                }
            }
            else
            {
                // Without "?", "ethereum:0xAb" splits into ["ethereum", "0xAb"]. Parts after a
                // second colon are not used.
                String[] separatedString = qrTextString.split(":");
                if (separatedString.length > 1)
                {
                    if (separatedString[0].toLowerCase().contains("ethereum"))
                    {
                        String qrTextStringTrimEthereum = "K QR contain : ethereum after trim : ==" + separatedString[1].trim();
                        // The address is trimmed because whitespace between the colon and the
                        // address is kept by split.
                        String resultAddress = separatedString[1].trim();
                        String qrTextStringTrimEthereumResult = "K QR contain : ethereum resultAddress ==" + resultAddress;
                        if (selectedCoin.equalsIgnoreCase("ETH") || selectedCoin.equalsIgnoreCase("GLAM"))
                        {
                            String selectedCoinTrimEthereum = "K selectedCoinString ETH / GLAM == " +selectedCoin ;
                            if (AddressValidator.isValidAddress(selectedCoin,resultAddress))
                            {
                                AppPref.setQRCodeCoin(selectedCoin);
                                AppPref.setQRCode(resultAddress);
                                // There is no query in this branch, so the amount is always stored
                                // empty.
                                AppPref.setQRAmount("");
                                Intent data = new Intent();
                                data.putExtra("selectedCoin", selectedCoin);
                                setResult(RESULT_OK, data);
                            }
                            else
                            {
                                AppPref.setQRCodeCoin("");
                                AppPref.setQRCode("");
                                AppPref.setQRAmount("");
                                Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                            }
                            resultDelivered = true;
                            finish();
                        }
                        else
                        {
                            String selectedCoinTrimEthereum = "K selectedCoinString ETH / GLAM err 2 == " +selectedCoin ;
                            AppPref.setQRCodeCoin("");
                            AppPref.setQRCode("");
                            AppPref.setQRAmount("");
                            Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            resultDelivered = true;
                            finish();
                        }
                    }
                    else if (separatedString[0].toLowerCase().contains("bitcoin"))
                    {
                        String qrTextStringTrimBitcoin = "K QR contain : bitcoin after trim : ==" + separatedString[1].trim();
                        String resultAddress = separatedString[1].trim();
                        String qrTextStringTrimBitcoinResult = "K QR contain : bitcoin resultAddress ==" + resultAddress;
                        if (selectedCoin.equalsIgnoreCase("BTC"))
                        {
                            String selectedCoinTrimBitcoin = "K QR selectedCoinString BTC 2 == " + selectedCoin;
                            if (AddressValidator.isValidAddress(selectedCoin,resultAddress)){
                                AppPref.setQRCodeCoin(selectedCoin);
                                AppPref.setQRCode(resultAddress);
                                AppPref.setQRAmount("");
                                Intent data = new Intent();
                                data.putExtra("selectedCoin", selectedCoin);
                                setResult(RESULT_OK, data);
                            }else {
                                AppPref.setQRCodeCoin("");
                                AppPref.setQRCode("");
                                AppPref.setQRAmount("");
                                Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                            }
                            resultDelivered = true;
                            finish();
                        }
                        else
                        {
                            String selectedCoinTrimBitcoin = "K QR selectedCoinString BTC err == " + selectedCoin;
                            AppPref.setQRCodeCoin("");
                            AppPref.setQRCode("");
                            AppPref.setQRAmount("");
                            Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            resultDelivered = true;
                            finish();
                        }
                    }
                    else
                    {
                        AppPref.setQRCodeCoin("");
                        AppPref.setQRCode("");
                        AppPref.setQRAmount("");
                        Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        resultDelivered = true;
                        finish();
                    }
                }
                else
                {
                    // split without a limit drops trailing empty strings, so "bitcoin:" gives
                    // ["bitcoin"] and lands here as rejected.
                    AppPref.setQRCodeCoin("");
                    AppPref.setQRCode("");
                    AppPref.setQRAmount("");
                    Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    resultDelivered = true;
                    finish();
                }
            }
        }
        else
        {
            // Unlike the scheme branches, this switch is case-sensitive, so "eth" reaches the
            // default branch. Only surrounding spaces of the coin are ignored.
            switch (selectedCoin.trim())
            {
                case "ETH":
                case "GLAM":
                case "BTC":
                    // The whole trimmed text is validated as an address; no amount can be given in
                    // this form.
                    if (AddressValidator.isValidAddress(selectedCoin,qrTextString)){
                        AppPref.setQRCodeCoin(selectedCoin);
                        AppPref.setQRCode(qrTextString);
                        AppPref.setQRAmount("");
                        Intent data = new Intent();
                        data.putExtra("selectedCoin", selectedCoin);
                        setResult(RESULT_OK, data);
                    }else {
                        AppPref.setQRCodeCoin("");
                        AppPref.setQRCode("");
                        AppPref.setQRAmount("");
                        Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    }
                    resultDelivered = true;
                    finish();
                    break;
                default:
                    // A selected coin other than ETH, GLAM or BTC rejects any plain address.
                    String scannerActivityCoinName = "K QR switch err: " + selectedCoin;
                    AppPref.setQRCodeCoin("");
                    AppPref.setQRCode("");
                    AppPref.setQRAmount("");
                    setResult(RESULT_OK);
                    resultDelivered = true;
                    finish();
                    Toast.makeText(getApplicationContext(), "Invalid qrcode address", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        // The camera preview is resumed before the text is handled.
        scannerView.resumeCameraPreview(this);
        String mResult = "K handleResult : selectedCoinString: " + selectedCoin;
        // The text is trimmed here and again in handleScannedText.
        handleScannedText(result.getText().trim());
    }
}
