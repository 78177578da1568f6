package jp.co.cyvabex.loader.mock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TestFileUtil {

    /**
     * ファイルデータを取得
     *
     * @param file ファイル
     * @param encode エンコード
     * @return ファイルデータ
     * @throws IOException ファイル操作例外
     */
    public static List<String> getFileData(File file, String encode) throws IOException {

        List<String> rowList = new ArrayList<>();

        // Closing the BufferedReader also closes the stream, even when readLine throws. Line
        // terminators are dropped, and an empty file gives an empty list.
        try (InputStreamReader input = new InputStreamReader(new FileInputStream(file), encode)) {
            try (BufferedReader reader = new BufferedReader(input)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    rowList.add(line);
                }
            }
        }

        return rowList;
    }

    /**
     * 指定フォルダ内から指定拡張子の単一ファイルの存在チェック
     *
     * @param path フォルダのパス
     * @param extension 拡張子（例：".csv"）
     * @return 存在確認したファイル、なければ null
     */
    public static File getFileFromPath(String path, String extension) {

        try {
            // Waits 300 ms before listing the folder. An interrupt is only printed, and the
            // listing still runs.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File dir = new File(path);
        File[] files = dir.listFiles();
        // Returns the first name ending in extension, in listing order, which the File API does
        // not fix. The suffix match is case-sensitive, and the result is null when nothing
        // matches or the folder cannot be listed.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().endsWith(extension)) {
                return file;
            }
        }

        return null;
    }

}
