// Stand-in for the HMS scan kit's ScanUtil.buildBitmap: the barcode is encoded by ZXing and drawn
// into an Android bitmap with the option's colours and margin.
package com.huawei.hms.hmsscankit;

import android.graphics.Bitmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption option)
            throws WriterException {
        if (content == null || content.isEmpty()) {
            throw new WriterException("content is empty");
        }
        if (width <= 0 || height <= 0) {
            throw new WriterException("width and height must be positive");
        }
        HmsBuildBitmapOption opt = option != null ? option : new HmsBuildBitmapOption.Creator().create();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, opt.margin);
        BitMatrix matrix;
        try {
            if (type == HmsScanBase.QRCODE_SCAN_TYPE) {
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            } else if (type == HmsScanBase.CODE128_SCAN_TYPE) {
                matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height, hints);
            } else {
                // Only QR and Code 128 are drawn in this stub; any other type throws, while the
                // HMS kit also draws formats such as Data Matrix, PDF417 and EAN-13.
                throw new WriterException("unsupported barcode type " + type);
            }
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? opt.color : opt.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
