package jp.co.cyvabex.loader.reader;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 指定ディレクトリまたはサブディレクトリ以下のディレクトリ一覧を提供する
 *
 * <ul>
 *   <li>ルートディレクトリ</li>
 * </ul>
 */
public class DirListDataReader extends FileListDataReader {

    /** ログクラス */
    private static Log log = LogFactory.getLog(DirListDataReader.class);

    public DirListDataReader(File rootPath, boolean useSubDir) {
        super(rootPath, useSubDir);
    }

    /**
     * パラメータで指定されたルートディレクトリから対象ディレクトリを列挙
     *
     * @param dir 開始ディレクトリ
     * @param findFileList 見つかったディレクトリを格納するインスタンス
     */
    @Override
    protected void findFiles(File dir, List<File> findFileList) {

        // Unlike the parent, this lists only directories and ignores patterns. Each directory is
        // added before its children, so a parent always precedes its subdirectories. A plain file
        // or an unreadable folder gives no listing and is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                log.info("find dir : " + file.getPath());
                findFileList.add(file);
                if (useSubDir) {
                    log.info("find directory : " + file.getPath());
                    findFiles(file, findFileList);
                }
            }
        }
    }
}
