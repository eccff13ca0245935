/*
 * Runs BdOcr's calls through HostExample against photos drawn with AWT or ZXing, saved as PNG and
 * named by camera.image. It then parses the reply's data string as an OcrResponse. The tests cover
 * text, the custom template call and QR codes. They also cover three failures: no photo, refused
 * permission and unreadable bytes.
 */
package com.lt.plugin.bdocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lt.plugin.HostExample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BdOcrTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDownCamera() {
        // Cleared so that a later test without a photo sees no camera and takes the cancel path.
        System.clearProperty("camera.image");
    }

    private File photo(BufferedImage image) throws Exception {
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        // Points the camera at this file; later writes to the returned file change what the camera
        // reads.
        System.setProperty("camera.image", file.getPath());
        return file;
    }

    /** A 1600 by 600 photo of black words on white. */
    private static BufferedImage words(String... lines) {
        // The photo is 1600 by 600 with 72-point text at x 80, and baselines 200 apart give each
        // line its own band.
        BufferedImage image = new BufferedImage(1600, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1600, 600);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 72));
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 200, 400 and 600, so a fourth line would land off the image.
            g.drawString(lines[i], 80, 200 + 200 * i);
        }
        return image;
    }

    /** The OcrResponse that the call replies. */
    private static JSONObject ocr(String method, String params, boolean deny) throws Exception {
        List<String> replies = HostExample.call(new BdOcr(), method, params, deny, 60);
        assertEquals(1, replies.size());
        // data holds the OcrResponse as a JSON string, so it is parsed a second time.
        return new JSONObject(new JSONObject(replies.get(0)).getString("data"));
    }

    private static String wordsOf(JSONObject response) throws Exception {
        return response.getJSONObject("data").getJSONArray("words_result").toString();
    }

    @Test
    public void textCallRepliesTheWordsAndTheResizedPhoto() throws Exception {
        photo(words("INVOICE NUMBER 4711", "Total amount 93.50"));
        // "null" makes the call with no params object at all.
        JSONObject response = ocr("generalBasic", "null", false);
        assertTrue(response.isNull("error"));
        // The words serve as the assertion message, so a failure prints what was read.
        assertTrue(wordsOf(response), wordsOf(response).contains("INVOICE NUMBER 4711"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(response.getString("image"))));
        // 800 by 300 is half of the 1600 by 600 photo, with the aspect ratio kept.
        assertEquals(800, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    public void customCarriesItsTemplateAndClassifier() throws Exception {
        photo(words("RECEIPT 2026"));
        JSONObject data = ocr("custom", "{\"templateSign\":\"t1\",\"classifierId\":3}", false).getJSONObject("data");
        assertEquals("t1", data.getString("templateSign"));
        assertEquals(3, data.getLong("classifierId"));
        assertTrue(data.toString(), data.getJSONArray("words_result").toString().contains("RECEIPT 2026"));
    }

    @Test
    public void qrcodeRepliesTheCodeText() throws Exception {
        // A 400 by 400 code matrix, copied pixel by pixel into a black-on-white image.
        BitMatrix matrix = new QRCodeWriter().encode("ticket 42", BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        photo(image);
        JSONObject code = ocr("qrcode", "{}", false).getJSONObject("data").getJSONArray("codes_result").getJSONObject(0);
        assertEquals("ticket 42", code.getJSONArray("text").getString(0));
    }

    @Test
    public void errorsReplyTheErrorAlone() throws Exception {
        // No camera.image is set yet, so the camera yields no photo and the call replies the
        // canceled error with null data.
        JSONObject canceled = ocr("generalBasic", "{}", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plugin_bdocr_canceled), canceled.getJSONObject("error").getString("message"));
        assertTrue(canceled.isNull("data"));

        // deny refuses permission, which gives the no-permission message.
        JSONObject refused = ocr("bankCard", "{}", true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plugin_bdocr_no_perm), refused.getJSONObject("error").getString("message"));

        File unreadable = photo(words());
        // Overwrites the PNG with three bytes that decode to no image; the error then carries a
        // code and a positive log_id from recognition.
        Files.write(unreadable.toPath(), new byte[] {1, 2, 3});
        JSONObject error = ocr("accurate", "{}", false).getJSONObject("error");
        assertEquals(216201, error.getInt("code"));
        assertTrue(error.getLong("log_id") > 0);
    }
}
