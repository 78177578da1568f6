/*
 * Reads a delimited text file one character at a time and returns each record as a map from
 * 1-based column number to field text. open must be called before getRowData, and close releases
 * the stream and puts every setting back to its default. A field wrapped in double quotes may
 * contain the delimiter, line breaks and doubled quotes; a quote anywhere other than at the start
 * of a field throws. When firstSkip is set, the first record is read and discarded once, before
 * any data is returned.
 */
package jp.co.cyvabex.loader.reader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * パラメータで渡されたファイル(CSVファイル)からデータを取得する<br>
 * <ul>
 * <li>区切り文字を引数で変更可能（デフォルト＝カンマ）</li>
 * <li>二重引用符(ダブルクォーテーション)で囲ったデータを含める事が出来る</li>
 * <li>二重引用符の中に改行・区切り文字が含まれていてもデータとして判断できる</li>
 * <li>二重引用符の中の二重引用符（２個）は、二重引用符（１個）と判断する</li>
 * <li>ファイルからRowNumberMap を取得する毎に、バッファを読み取る(ファイルは読み込まない)</li>
 * </ul>
 *
 */
public class CsvDataReader implements DataReader<Integer, String>, IsHeaderSupport {

    /** ログクラス */
    private static Log log = LogFactory.getLog(CsvDataReader.class);

    /** 文字コード のデフォルト値 */
    protected static final String DEFAULT_ENCODE = "UTF-8";
    /** 区切り文字 のデフォルト値 */
    protected static final char DEFAULT_TERMINATOR = ',';

    /** 処理対象ファイル名 */
    private String fileName = null;

    /** 対象ファイルの文字コード */
    private String encode = DEFAULT_ENCODE;

    /** 区切り文字 */
    private char terminator = DEFAULT_TERMINATOR;

    /** 見出し行を読み飛ばすか */
    private boolean firstSkip = false;

    /**
     * When true, an empty field is stored as null instead of an empty string; addMapData applies
     * this.
     */
    private boolean blankDataIsNull = false;

    // [start]変数
    /** データ読み込み用バッファリーダ */
    protected BufferedReader bufferReader = null;
    /** BufferedReader で 最初の１行を読み飛ばしたか */
    protected boolean skipped = false;
    // [end]変数

    /**
     * 処理対象ファイル名・文字コード・区切り文字を ハードコーディングする場合のコンストラクタ
     *
     * @param fileName 処理対象ファイル名 デフォルトエンコーディング、カンマ区切りとなる
     */
    public CsvDataReader(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 処理対象ファイル名・文字コード・区切り文字を ハードコーディングする場合のコンストラクタ
     * 区切り文字をデフォルト値(カンマ固定)となる
     *
     * @param fileName 処理対象ファイル名
     * @param encode 文字コード
     */
    public CsvDataReader(String fileName, String encode) {
        this.fileName = fileName;
        this.encode = encode;
    }

    /**
     * 処理対象ファイル名・文字コード・区切り文字を ハードコーディングする場合のコンストラクタ
     *
     * @param fileName 処理対象ファイル名
     * @param encode 文字コード
     * @param terminator 区切り文字
     */
    public CsvDataReader(String fileName, String encode, char terminator) {
        this.fileName = fileName;
        this.encode = encode;
        this.terminator = terminator;
    }

    /**
     * 指定ファイルのデータを読み込めるように open する。
     * <p>
     *     ※ {@link #fileName} に値がセットされている事。
     * <br>
     * <ul>
     *   <li>各種ファイル読込設定値の確認</li>
     *   <li>指定ファイルの読込バッファのOPEN</li>
     * </ul>
     *
     * @throws IOException ファイルオープンに失敗
     */
    @Override
    public void open() throws IOException {

        log.debug("open() start.");

        // Calling open twice without close throws instead of opening a second stream.
        if (bufferReader != null) {
            throw new RuntimeException("CsvDataReader is already opened.");
        }

        // An unknown encoding fails here, before the file is opened.
        "".getBytes(encode);
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(fileName), encode);
        bufferReader = new BufferedReader(inputStreamReader);
        // Reset so that the header skip applies to this stream.
        skipped = false;

        log.info("open() success. (" + fileName + ")");
    }

    /**
     * 設定されたファイルのの1行分のデータを EXITEM のMAPとして返す
     *
     * @return 1行分のデータのMAP
     * @throws IOException データ取得に失敗
     */
    @Override
    public LinkedHashMap<Integer, String> getRowData() throws IOException {

        // データ取得前の初回のみ１行読み飛ばし
        if (firstSkip && !skipped) {
            // Set before the recursive call so that the inner call reads a real record instead of
            // recursing again.
            skipped = true;
            // The header record is read and thrown away; for an empty file this returns null, and
            // so does the outer call.
            Map<Integer, String> tmpMap = getRowData();
            if (tmpMap == null) {
                // 読み飛ばし時にデータがなければ、空とみなす。
                return null;
            } else {
                log.debug("title record skipped.");
            }
        }

        LinkedHashMap<Integer, String> columnMap = new LinkedHashMap<>(); // 結果格納用MAP
        boolean dblqFlg = false; // 二重引用符検知フラグ
        Integer colCnt = 0; // 取得カラム数
        // Set only by an unquoted line break, so that the loop ends once the switch is done.
        boolean breakFlg = false; // ループ脱出フラグ
        StringBuffer colBuff = new StringBuffer(1024);// カラムデータ格納用バッファ
        int charCode;// 処理対象文字（memo:int 型である事が必要）

        // Ends at end of stream or, through breakFlg, at the first line break outside quotes.
        while ((charCode = bufferReader.read()) != -1) {

            switch (charCode) {
            case '\n': // 改行
                if (!dblqFlg) {
                    breakFlg = true; // ループ脱出へ
                } else {
                    colBuff.append((char) charCode); // カラムデータに追加
                }
                break;

            case '\r': // 改行
                if (!dblqFlg) {
                    // Peeks one character so that CR LF counts as a single line end; a lone CR
                    // also ends the record, and the peeked character is pushed back.
                    bufferReader.mark(5);
                    if ((charCode = bufferReader.read()) != -1 && charCode != '\n') {
                        // 改行文字が続いてなければ元に戻す
                        bufferReader.reset();
                    }
                    breakFlg = true; // ループ脱出へ
                } else {
                    colBuff.append((char) charCode); // カラムデータに追加
                }
                break;

            case '"': // 二重引用符
                if (!dblqFlg) {
                    // For example, ,"a", opens a quoted field, while ,x"a, throws.
                    if (colBuff.length() == 0) {
                        // 二重引用符のスタートは、カラムの先頭でのみ
                        dblqFlg = true;
                    } else {
                        throw new RuntimeException("CSV format Error (start is not double quote");
                    }
                } else { // 二重引用符をすでに検知済の場合
                    // 一文字先読みで判定
                    bufferReader.mark(5); // readlimit = 5 : \r,\nと文字コードの2文字+αの長さ
                    if ((charCode = bufferReader.read()) != -1) {
                        switch (charCode) {
                        case '"':
                            colBuff.append((char) charCode);
                            break;

                        case '\n':
                        case '\r':
                        {
                            dblqFlg = false;
                            // Pushed back so that the next pass of the loop ends the record.
                            bufferReader.reset();
                        }
                            break;

                        default:
                        {
                            // 終端が指定区切り文字の場合
                            if (charCode == terminator) {
                                dblqFlg = false;
                                // Pushed back so that the next pass of the loop stores the field.
                                bufferReader.reset();
                            } else {
                                throw new RuntimeException("CSV format Error");
                            }
                        }
                            break;
                        }
                    }
                }
                break;

            default: // 上記以外
                // The terminator is a field rather than a constant, so it is tested here instead
                // of as a case label; a terminator inside quotes falls through and is appended.
                if (charCode == terminator) {
                    if (!dblqFlg) {
                        // カラムデータを確定してMAPに格納
                        addMapData(columnMap, colCnt + 1, colBuff);
                        colCnt++;
                        // This break leaves only the switch, not the read loop.
                        break;
                    } // else のときはdefault処理へ
                }
                colBuff.append((char) charCode);
                break;
            }

            // This break leaves the while loop.
            if (breakFlg) {
                // ループを脱出
                break;
            }
        }

        // カラム数が0 かつ 読み込みデータがない場合
        if (colCnt == 0 && colBuff.length() == 0) {
            // 次の行にデータが存在するか判定
            bufferReader.mark(5);
            // A blank line with more data after it returns an empty map rather than null, so only
            // the end of the stream yields null. A file ending in a newline gives its last record,
            // then null on the next call. A line holding only "" also counts as blank.
            if (bufferReader.read() == -1) {
                // データがなければnullを返す
                return null;
            }
            bufferReader.reset();
        } else {
            // カラムデータを確定してMAPに格納
            addMapData(columnMap, colCnt + 1, colBuff);
        }

        return columnMap;
    }

    /**
     * 受け取ったデータを MAP に格納
     *
     * @param map MAPデータの格納先
     * @param key key値（今回は カラム番号を格納）
     * @param buff 格納するデータ
     */
    private void addMapData(Map<Integer, String> map, Integer key, StringBuffer buff) {
        // An empty quoted field "" becomes null here as well when blankDataIsNull is set.
        if (blankDataIsNull && buff.length() == 0) {
            map.put(key, null);
        } else if (buff.length() == 0) {
            map.put(key, "");
        } else {
            map.put(key, buff.toString());
        }
        // Clears the buffer so that the next field starts empty.
        buff.delete(0, buff.length());
    }

    /**
     * 指定ファイルの 読込Bufferを 閉じる
     *
     * @throws IOException 読込Bufferを閉じるのに失敗
     */
    @Override
    public void close() throws IOException {

        log.debug("close() start.");

        // close without a prior open is allowed and only resets the settings.
        if (bufferReader != null) {
            bufferReader.close();
            bufferReader = null;
            log.debug("bufferReader closed. (" + fileName + ")");
        }
        // fileName becomes null, so reading the file again after close needs a new instance.
        fileName = null;
        encode = DEFAULT_ENCODE;
        terminator = DEFAULT_TERMINATOR;
        firstSkip = false;
        blankDataIsNull = false;
        bufferReader = null;
        skipped = false;

        log.info("close() success.");
    }

    /**
     * データ取得前の初回のみファイルの１行を読み飛ばす
     *
     * @param firstSkip 読み飛ばす場合
     */
    public void setFirstSkip(boolean firstSkip) {
        this.firstSkip = firstSkip;
    }

    @Override
    public int getSkipRecCount() {
        // Reports 1 when firstSkip is set, matching the single record that getRowData discards.
        if (!firstSkip) {
            return 0;
        }
        return 1;
    }

    /**
     * Applies to fields stored after the call, and close turns it off again.
     */
    public void setBlankDataIsNull(boolean blankDataIsNull) {
        this.blankDataIsNull = blankDataIsNull;
    }

}
