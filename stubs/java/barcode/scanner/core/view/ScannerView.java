package barcode.scanner.core.view;

import android.content.Context;
import android.util.AttributeSet;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Stand-in for {@code barcode.scanner.core.view.ScannerView} (no served artifact has this
 * package): it hands on to the served dm7 scanner {@link ZXingScannerView}, which runs the camera
 * preview, decodes QR codes with ZXing and hands each decoded {@link com.google.zxing.Result} to
 * the {@link ResultHandler} set with {@code setResultHandler}. {@code startCamera}, {@code stopCamera},
 * {@code setAutoFocus} and {@code resumeCameraPreview} are the dm7 view's own; the inherited
 * {@code ScannerView.ResultHandler} is {@link ZXingScannerView.ResultHandler}.
 */
public class ScannerView extends ZXingScannerView {

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
