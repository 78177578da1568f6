/*
 * Mutable per-run summary of one loader: record counters that only ever increase by one, editable
 * titles for each summary item, a display name, the application log path, collected messages and
 * the post-process result. ExecuteLoader stores one instance per loader name in its status map.
 * The information mail reads these objects, and the NG and warning counts decide its "detail"
 * status text.
 */
package jp.co.cyvabex.loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyvabex.loader.validation.MessageInfo;

/**
 * ローダー処理状態クラス
 *
 */
public class LoaderStatus {

    /** サマリ項目を情報メールの本文に出力するかのフラグ */
    private boolean useSummary = false;

    /** 処理対象件数 */
    private long recCnt = 0;

    /** 正常処理件数 */
    private long okCnt = 0;

    /** エラーレコード件数 */
    private long ngCnt = 0;

    /** 警告レコード件数 */
    private long warnCnt = 0;

    /* ---------------------------------------------------
     * サマリ項目タイトル
     * --------------------------------------------------- */
    private String recCntTitle = "処理対象件数";

    /**
     * The four titles start with built-in defaults and change only through their setters.
     */
    private String okCntTitle = "正常処理件数";

    private String ngCntTitle = "エラー発生件数";

    private String warnCntTitle = "警告発生件数";

    /** 表示用ローダー名 */
    private String displayLoaderName = null;

    /** アプリケーションログファイルのフルパス */
    private String aplLogFileName = null;

    /** メッセージリスト */
    private List<MessageInfo> infoMsgList = new ArrayList<>();

    /** 後処理の終了ステータス */
    private Integer postProcessResult = null;

    public boolean isUseSummary() {
        return useSummary;
    }

    public void setUseSummary(boolean useSummary) {
        this.useSummary = useSummary;
    }

    public void incRecCnt() {
        recCnt++;
    }

    public long getRecCnt() {
        return recCnt;
    }

    public void incOkCnt() {
        okCnt++;
    }

    public long getOkCnt() {
        return okCnt;
    }

    public void incNgCnt() {
        ngCnt++;
    }

    public long getNgCnt() {
        return ngCnt;
    }

    public void incWarnCnt() {
        warnCnt++;
    }

    public long getWarnCnt() {
        return warnCnt;
    }

    /**
     * A null path makes getExistFiles skip this loader when collecting attachments.
     */
    public String getAplLogFileName() {
        return aplLogFileName;
    }

    public void setAplLogFileName(String aplLogFileName) {
        this.aplLogFileName = aplLogFileName;
    }

	/**
	 * Messages are appended in call order, and none is ever removed.
	 */
	public void addInfoMsg(MessageInfo message) {
        infoMsgList.add(message);
    }

	public void addInfoMsg(List<MessageInfo> messages) {
        for (MessageInfo messageInfo : messages) {
            infoMsgList.add(messageInfo);
        }
    }

    /**
     * The live list is returned rather than a copy, so changes made by a caller alter this status.
     */
    public List<MessageInfo> getInfoMsgList() {
        return infoMsgList;
    }

    public String getDisplayLoaderName() {
        return displayLoaderName;
    }

    public void setDisplayLoaderName(String displayLoaderName) {
        this.displayLoaderName = displayLoaderName;
    }

    // --------------
    // Title getter/setter
    // --------------
    public String getRecCntTitle() {
        return recCntTitle;
    }

    public void setRecCntTitle(String recCntTitle) {
        this.recCntTitle = recCntTitle;
    }

    public String getOkCntTitle() {
        return okCntTitle;
    }

    public void setOkCntTitle(String okCntTitle) {
        this.okCntTitle = okCntTitle;
    }

    public String getNgCntTitle() {
        return ngCntTitle;
    }

    public void setNgCntTitle(String ngCntTitle) {
        this.ngCntTitle = ngCntTitle;
    }

    public String getWarnCntTitle() {
        return warnCntTitle;
    }

    public void setWarnCntTitle(String warnCntTitle) {
        this.warnCntTitle = warnCntTitle;
    }

    /**
     * Null means no post-process result has been set.
     */
    public Integer getPostProcessResult() {
        return postProcessResult;
    }

    public void setPostProcessResult(Integer postProcessResult) {
        this.postProcessResult = postProcessResult;
    }
}
