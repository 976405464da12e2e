package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import com.belrazo.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the points of a saved signature drawing plus the paths of its data file and its image
 * file.
 */
public class SignatureModel {

    private static String dataFileName = "belrazo_signature.data";
    private ArrayList<SignatureDrawing.SignaturePoint> strokes = new ArrayList<>();
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private String basePath;
    private String signatureFilePath;
    private String dataFilePath;

    /**
     * basePath is joined to file names with no separator added, so it must end with one to act as
     * a folder. The millisecond timestamp gives each instance a distinct image path.
     */
    public SignatureModel(String filePath, String name, boolean isInitials) {
        this.basePath = filePath;
        dataFilePath = basePath + dataFileName;
        signatureFilePath = basePath + "_" + name + "_" + System.currentTimeMillis() + (isInitials ? "_initials.png" : "_sign.png");
        init();
    }

    private void init() {
        readDataFile();
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * Copy failures are only logged, so the returned path may name no file.
     */
    public String exportSignature() {
        String exportFilePath = basePath + UUID.randomUUID() + ".png";
        copyFile(signatureFilePath, exportFilePath);
        return exportFilePath;
    }

    public void importSignature(String signatureFilePath) {
        copyFile(signatureFilePath, this.signatureFilePath);
    }

    private void copyFile(String sourcePath, String targetPath) {
        try {
            org.apache.commons.io.FileUtils.copyFile(new File(sourcePath), new File(targetPath));
        } catch (IOException e) {
            Log.e("SignatureModel", "Error when copy file.", e);
        }
    }

    /**
     * Layout: width int, height int, point count int, then per point float x, float y, long time,
     * press boolean, offset boolean. That is 18 bytes per point, so 10 points take 12 + 180 = 192
     * bytes.
     */
    private void readDataFile() {
        try {
            File dataFile = new File(dataFilePath);
            if (!dataFile.exists()) {
                return;
            }

            FileInputStream fis = new FileInputStream(dataFile);
            DataInputStream dis = new DataInputStream(fis);
            try {

            canvasWidth = dis.readInt();
            canvasHeight = dis.readInt();
            Integer size = dis.readInt();

            strokes.clear();
            // A file holding fewer points than size ends in EOFException, which keeps the points
            // read so far.
            for (int pointIndex = 0; pointIndex < size; pointIndex++) {
                float x = dis.readFloat();
                float y = dis.readFloat();
                long time = dis.readLong();
                boolean isPress = dis.readBoolean();
                boolean isOffset = dis.readBoolean();
                SignatureDrawing.SignaturePoint point = new SignatureDrawing.SignaturePoint(x, y, time, isPress, isOffset);
                strokes.add(point);
            }
            } finally {
                dis.close();
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException eof) {
            // stop reading at end of file
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
