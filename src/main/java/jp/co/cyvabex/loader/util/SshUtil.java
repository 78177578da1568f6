package jp.co.cyvabex.loader.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.List;

import jp.co.cyvabex.loader.util.ssh.SshCommandResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;

/**
 * ssh接続用ユーティリティ
 */
public class SshUtil implements AutoCloseable {
	private static Log log = LogFactory.getLog(SshUtil.class);
	private final String DEFAULT_ENCODE = "utf-8";
	private SSHClient ssh = null;
	private SFTPClient sftp = null;

	/**
	 * ssh接続
	 * @param hostName 接続先サーバーのホスト名
	 * @param userId 接続ユーザID
	 * @param passwd 接続パスワード
	 * @throws SocketException ネットワークエラー
	 * @throws IOException 入出力エラー
	 */
	public void connect(String hostName, String userId, String passwd)
	throws SocketException
			,IOException {

		log.debug("connect() start.");

		try {
			this.ssh = new SSHClient();
			// The server's host key must already be in the known-hosts file, or connect fails.
			this.ssh.loadKnownHosts();
			this.ssh.connect(hostName);

			this.ssh.authPassword(userId, passwd);
			this.sftp = this.ssh.newSFTPClient();

		} catch (Exception e) {
			// Any failure closes the partly opened client before rethrowing. Errors from close are
			// only logged, so the caller gets the original exception.
			try {
				close();
			} catch (Exception e2) {
				log.error(StackTrace.getString(e2));
			}

			throw e;
		}

		log.debug("connect() end.");
	}

	/**
	 * ssh経由の外部コマンド実行(エンコードはutf-8)
	 * @param command コマンド場所
	 * @return 実行結果
	 * @throws IOException 入出力エラー
	 */
	public SshCommandResult exec(String command) throws IOException {
		return exec(command, DEFAULT_ENCODE);
	}

	/**
	 * ssh経由の外部コマンド実行
	 * @param command コマンド場所
	 * @param encode      エンコード
	 * @return 実行結果
	 * @throws IOException 入出力エラー
	 */
	public SshCommandResult exec(String command, String encode) throws IOException {
		SshCommandResult result = new SshCommandResult();

		// A null or empty command returns an empty result without opening a session.
		if (command == null || command.length() == 0) {
			return result;
		}

		log.info("ssh command is (" + command + ")");

		try (Session.Command cmd = this.ssh.startSession().exec(command)) {
			result.setStdOut(readStream(cmd.getInputStream(), encode));
			log.debug("stdout\n" + result.getStdOut());
			result.setStdErr(readStream(cmd.getErrorStream(), encode));
			log.debug("stderr\n" + result.getStdErr());
			// The exit status may arrive after both streams end, so it is read once the command's
			// channel has closed.
			cmd.join();
			result.setResultCode(cmd.getExitStatus());
		}
		log.info("ssh command result code is " + result.getResultCode());

		return result;
	}

	/**
	 * Reads the stream to its end and closes it. Every line gets "\n", so line endings become LF
	 * and non-empty output always ends with a newline; empty output gives "". An unknown encoding
	 * name throws UnsupportedEncodingException.
	 */
	private String readStream(InputStream stream, String encode)
		throws UnsupportedEncodingException
				,IOException {

		StringBuffer buff = new StringBuffer();
		String wk;

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encode))) {
			while ((wk = reader.readLine()) != null) {
				buff.append(wk + "\n");
			}
		}

		return buff.toString();
    }

	/**
	 * リモートサーバのカレントディレクトリに存在するファイル／ディレクトリ一覧を取得
	 * @return ファイル／ディレクトリ情報一覧
	 * @throws IOException 入出力エラー
	 */
	public List<RemoteResourceInfo> getFileList() throws IOException {
		return getFileList(null);
	}

	/**
	 * リモートサーバの引数で指定されたディレクトリに存在するファイル／ディレクトリ一覧を取得
	 * @param path 一覧を取得したいファイルパス
	 * @return ファイル／ディレクトリ情報一覧
	 * @throws IOException 入出力エラー
	 */
	public List<RemoteResourceInfo> getFileList(String path) throws IOException {
		// A null or empty path means the remote current directory.
		if (path == null || path.length() == 0) {
			path = "./";
		}
		return sftp.ls(path);
	}

	/**
	 * ファイルアップロード(カレントディレクトリに転送)
	 * @param srcFile ファイルパス
	 * @throws IOException 入出力エラー
	 */
	public void fileUpload(String srcFile) throws IOException {
		fileUpload(srcFile, null);
	}

	/**
	 * ファイルアップロード
	 * @param srcFile ファイルパス
	 * @param destPath 転送先パス
	 * @throws IOException 入出力エラー
	 */
	public void fileUpload(String srcFile, String destPath) throws IOException {
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		sftp.put(srcFile, destPath);
	}

	/**
	 * フォルダ直下のファイルをアップロード(カレントディレクトリに転送)
	 * @param srcDir フォルダパス
	 * @throws IOException 入出力エラー
	 */
	public void folderUpload(String srcDir) throws IOException {
		folderUpload(srcDir, null);
	}

	/**
	 * フォルダ直下のファイルをアップロード
	 * @param srcDir フォルダパス
	 * @param destPath 転送先パス
	 * @throws IOException 入出力エラー
	 */
	public void folderUpload(String srcDir, String destPath) throws IOException {
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		File dir = new File(srcDir);
		// srcDir must be an existing, readable directory, because listFiles returns null
		// otherwise.
		File[] files = dir.listFiles();

		for (File file: files) {
			// Only plain files directly under srcDir are sent; subdirectories are skipped.
			if (file.isFile()){
				sftp.put(file.getPath(), destPath);
			}
		}
	}

	/**
	 * ファイルダウンロード(カレントディレクトリに転送)
	 * @param srcFile ファイルパス
	 * @throws IOException 入出力エラー
	 */
	public void fileDownload(String srcFile) throws IOException {
		fileDownload(srcFile, null);
	}

	/**
	 * ファイルダウンロード
	 * @param srcFile ファイルパス
	 * @param destPath 転送先パス
	 * @throws IOException 入出力エラー
	 */
	public void fileDownload(String srcFile, String destPath) throws IOException {
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		sftp.get(srcFile, destPath);
	}

	/**
	 * ssh接続解除
	 */
	@Override
	public void close() {
		// Does nothing if the client is not connected, so repeated calls are harmless. The field
		// is cleared only after a successful disconnect.
		if (this.ssh != null && this.ssh.isConnected()) {
			try {
				this.ssh.disconnect();
				this.ssh = null;
			} catch (Exception e) {
				log.error(StackTrace.getString(e));
			}
		}
	}
}
