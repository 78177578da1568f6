package jp.co.cyvabex.loader.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定ディレクトリまたはサブディレクトリ以下または指定ファイル名パターンでフィルタリングされたファイル一覧を提供する
 *
 * <ul>
 *   <li>ルートディレクトリ</li>
 * </ul>
 *
 */
public class FileListDataReader implements DataReader<String, File> {

    private static Log log = LogFactory.getLog(FileListDataReader.class);

    /** 根となるルートディレクトリのパス */
    protected File rootPath;

    /** サブディレクトリ以下のファイルを対象とするかどうか */
    protected boolean useSubDir = false;
    /** ファイルのパターン */
    protected List<String> patterns = new ArrayList<>();

    /** 取得対象ファイルリスト */
    protected List<File> targetFileList = new ArrayList<>();
    /** データ参照中のインデックス */
    protected int curIndex = 0;

    /** Mapのキー文字列 */
    public static final String MAP_KEY_NAME = "file";

    /**
     * コンストラクタ（指定ディレクトリまたはサブディレクトリ以下のファイル一覧を出力）<br>
     *
     * @param rootPath 起点となるパス
     * @param useSubDir サブディレクトリ以下をループするかしないか
     */
    public FileListDataReader(File rootPath, boolean useSubDir) {
        this.rootPath = rootPath;
        this.useSubDir = useSubDir;
    }

    /**
     * コンストラクタ（指定ディレクトリまたはサブディレクトリ以下または指定パターンにマッチするファイル一覧を出力）<br>
     *
     * @param rootPath 起点となるパス
     * @param useSubDir サブディレクトリ以下をループするかしないか
     * @param pattern パターン指定
     */
    public FileListDataReader(File rootPath, boolean useSubDir, String pattern) {
        this(rootPath, useSubDir);
        patterns.add(pattern);
    }

    /**
     * コンストラクタ（指定ディレクトリまたはサブディレクトリ以下または指定パターンにマッチするファイル一覧を出力）<br>
     *
     * @param rootPath 起点となるパス
     * @param useSubDir サブディレクトリ以下をループするかしないか
     * @param patterns パターン指定
     */
    public FileListDataReader(File rootPath, boolean useSubDir, List<String> patterns) {
        this(rootPath, useSubDir);
        // The caller's list is kept, not copied, so later changes to it affect filtering at open.
        this.patterns = patterns;
    }

    @Override
    public void open() {

        // A missing root fails before any listing starts.
        if (!rootPath.exists()) {
            throw new RuntimeException("root path is not found.");
        }

        // A new open lists the files again, in place of the earlier list.
        targetFileList.clear();
        findFiles(rootPath, targetFileList);

        // Rows are returned from the first found entry after each open.
        curIndex = 0;
    }

    @Override
    public void close() throws Exception {
        // 処理なし
    }

    @Override
    public LinkedHashMap<String, File> getRowData() {

        // Returns null once every entry has been handed out. Each row is a one-entry map keyed by
        // MAP_KEY_NAME.
        if (curIndex >= targetFileList.size()) {
            // データなしの場合
            return null;
        }

        File file = targetFileList.get(curIndex);

        LinkedHashMap<String, File> map = new LinkedHashMap<>();
        map.put(MAP_KEY_NAME, file);
        curIndex++;

        return map;
    }

    /**
     * パラメータで指定されたルートディレクトリから対象ファイルを列挙
     *
     * @param dir 開始ディレクトリ
     * @param findFileList 見つかったファイルを格納するインスタンス
     */
    protected void findFiles(File dir, List<File> findFileList) {

        // Order follows listFiles, which is not sorted. Directories themselves are never added
        // here. A plain file or an unreadable folder gives no listing and is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (useSubDir) {
                    log.info("find directory : " + file.getPath());
                    findFiles(file, findFileList);
                }
            } else {
                // With no patterns every file is accepted. Otherwise one matching pattern is
                // enough.
                if (patterns.size() > 0) {
                    boolean chk = false;
                    Iterator<String> it = patterns.iterator();
                    while (it.hasNext()) {
                        String pattern = it.next();
                        // String.matches tests the whole name as a regex, so ".*\\.csv" matches
                        // a.csv, but "csv" alone matches only a file named csv.
                        if (file.getName().matches(pattern)) {
                            chk = true;
                            break;
                        }
                    }
                    if (!chk) {
                        log.info("skipe : " + file.getPath());
                        continue;
                    }
                }
                log.info("find file : " + file.getPath());
                findFileList.add(file);
            }
        }
    }

}
