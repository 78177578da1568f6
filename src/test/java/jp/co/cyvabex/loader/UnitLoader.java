/*
 * Gives each row its outcome from the text in column 1, so a small CSV can produce rejected rows,
 * warnings and exceptions. It keeps no state beyond csvFile and cancel.
 */
package jp.co.cyvabex.loader;

import java.util.List;
import java.util.Map;

import jp.co.cyvabex.loader.reader.CsvDataReader;
import jp.co.cyvabex.loader.reader.DataReader;
import jp.co.cyvabex.loader.validation.MessageInfo;
import jp.co.cyvabex.loader.validation.MessageLevel;

/**
 * A loader for the tests: reads csvFile (header skipped) when set; column 1 "ng" fails validate,
 * "warn" adds a warning, "boom" throws in update. cancel makes preProcess return false.
 */
public class UnitLoader implements Loader<Integer, String> {

    private String csvFile;
    private boolean cancel;

    public void setCsvFile(String csvFile) {
        this.csvFile = csvFile;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public String getDisplayLoaderName() {
        return "単体";
    }

    @Override
    public boolean preProcess(String[] param, List<MessageInfo> warnMsgList) {
        warnMsgList.add(new MessageInfo(MessageLevel.INFO, "前処理"));
        // The INFO message is added on both paths, so it is present even when returning false.
        return !cancel;
    }

    @Override
    public DataReader<Integer, String> getDataReader() {
        if (csvFile == null) {
            // Without csvFile there is no reader at all, not an empty one.
            return null;
        }
        CsvDataReader reader = new CsvDataReader(csvFile);
        reader.setFirstSkip(true);
        return reader;
    }

    @Override
    public boolean validate(Map<Integer, String> map, List<MessageInfo> warnMsgList) {
        if ("ng".equals(map.get(1))) {
            warnMsgList.add(new MessageInfo(MessageLevel.ERROR, "NG行"));
            return false;
        }
        if ("warn".equals(map.get(1))) {
            // A warn row still returns true, so it is accepted together with its warning.
            warnMsgList.add(new MessageInfo(MessageLevel.WARN, "警告行"));
        }
        return true;
    }

    @Override
    public boolean update(Map<Integer, String> map, List<MessageInfo> warnMsgList) {
        if ("boom".equals(map.get(1))) {
            // Throws an unchecked exception instead of returning false.
            throw new IllegalStateException("boom");
        }
        return true;
    }

    @Override
    public int postProcess(List<MessageInfo> msgList) {
        // Always 7, whatever rows were read.
        return 7;
    }

    @Override
    public void close() {
    }
}
