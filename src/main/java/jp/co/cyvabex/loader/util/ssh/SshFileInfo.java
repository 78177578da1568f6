/*
 * Describes one remote directory entry by its name and by whether it is a directory, which
 * defaults to false.
 */
package jp.co.cyvabex.loader.util.ssh;

/**
 * リモートファイル情報
 */
public class SshFileInfo {

	/** ファイル名 */
	private String fileName = null;

	/** ディレクトリか */
	private boolean directory = false;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
}
