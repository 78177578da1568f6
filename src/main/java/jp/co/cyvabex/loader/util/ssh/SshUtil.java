package jp.co.cyvabex.loader.util.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps one JSch SSH session. connect must be called before any other method, because they all use
 * the session it creates. Each exec or SFTP call opens its own channel and closes it when done.
 */
public class SshUtil implements AutoCloseable {

	private static Log log = LogFactory.getLog(SshUtil.class);

	private final String DEFAULT_ENCODE = "utf-8";

	private JSch jsch = null;
	private Session sshSession = null;

	/**
	 * コンストラクタ
	 */
	public SshUtil() {
	}

	/**
	 * SSH接続
	 * @param hostName
	 * @param userId
	 * @param passwd
	 * @throws SshUtilException
	 */
	public void connect(String hostName, String userId, String passwd) throws SshUtilException {
		try {
			log.debug("connect() start.");
			// セッションの取得
			jsch = new JSch();
			// The host key is checked against the user's ~/.ssh/known_hosts. With
			// StrictHostKeyChecking set to "yes", a host not listed there makes connect fail.
			jsch.setKnownHosts(new File(new File(System.getProperty("user.home"), ".ssh"), "known_hosts").getPath());
			// The port is fixed at 22.
			sshSession = jsch.getSession(userId, hostName, 22);

			// パスワード
			sshSession.setPassword(passwd);

			sshSession.setConfig("StrictHostKeyChecking", "yes");
			// Only password authentication is tried, so a host that accepts keys only will refuse
			// the login.
			sshSession.setConfig("PreferredAuthentications", "password");

			// 接続
			sshSession.connect();

			log.debug("connect() end.");
		} catch (JSchException e) {
			throw new SshUtilException(e);
		}
	}
	/**
	 * SSHコマンド実行　UTF-8
	 * @param command
	 * @return
	 * @throws SshUtilException
	 * @throws IOException
	*/
	public SshCommandResult exec(String command) throws SshUtilException, IOException {
		return exec(command, DEFAULT_ENCODE);
	}
	/**
	 * SSHコマンド実行
	 * @param command
	 * @param encode
	 * @return
	 * @throws SshUtilException
	 * @throws IOException
	*/
	public SshCommandResult exec(String command, String encode) throws SshUtilException, IOException {
		SshCommandResult result = new SshCommandResult();
		// A null or empty command returns an empty result and never contacts the server.
		if (command == null || command.length() == 0) {
			return result;
		}
		log.info("ssh command is (" + command + ")");
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) sshSession.openChannel("exec");
			channel.setCommand(command);
			// Both streams are set up before connect, or output arriving before them is lost.
			// Stderr is collected in memory so that it can never fill a pipe and stall the session.
			InputStream stdOut = channel.getInputStream();
			ByteArrayOutputStream stdErr = new ByteArrayOutputStream();
			channel.setErrStream(stdErr);
			channel.connect();
			// Stdout is read to the end before stderr is read.
			result.setStdOut(readStream(stdOut, encode));
			log.debug("stdout\n" + result.getStdOut());
			result.setStdErr(readStream(new ByteArrayInputStream(stdErr.toByteArray()), encode));
			log.debug("stderr\n" + result.getStdErr());
			// JSch reports -1 until the channel closes, which may come after both streams end, so
			// the exit status is read only once the channel is closed.
			while (!channel.isClosed()) {
				Thread.sleep(10);
			}
			result.setResultCode(channel.getExitStatus());
			log.info("ssh command result code is " + result.getResultCode());
		} catch (JSchException | InterruptedException e) {
			throw new SshUtilException(e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
			return result;
	}
	/**
	 * InputStream読込み
	 * @param stream
	 * @param encode
	 * @return
	 * @throws IOException
	*/
	private String readStream(InputStream stream, String encode) throws IOException {
		// Every line is stored with "\n" after it, so CRLF output comes back as LF. The result
		// ends with a newline unless it is empty.
		StringBuffer buff = new StringBuffer();
		String str;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encode))) {
			while ((str = reader.readLine()) != null) {
				buff.append(str + "\n");
			}
		}
		return buff.toString();
	}
	/**
	 * リモートのファイル一覧取得(ホームディレクトリ)
	 * @return
	 * @throws SshUtilException
	 */
	public List<SshFileInfo> getFileList() throws SshUtilException {
		return this.getFileList(null);
	}
	/**
	 * リモートのファイル一覧取得
	 * @param path
	 * @return
	 * @throws SshUtilException
	 */
	public List<SshFileInfo> getFileList(String path) throws SshUtilException {
		// "./" is resolved against the SFTP start directory, which is usually the login user's
		// home.
		if(path == null || path.length() == 0 ){
			path = "./";
		}
		ChannelSftp channel = null;

		try {
			channel = (ChannelSftp) sshSession.openChannel("sftp");
			channel.connect();
			Vector<ChannelSftp.LsEntry> entryList = channel.ls(path);
			List<SshFileInfo> fileList = new ArrayList<SshFileInfo>();
			// Only the name and directory flag are kept from each entry, in the order the server
			// returned them.
			for (ChannelSftp.LsEntry e : entryList) {
				SshFileInfo fileInfo = new SshFileInfo();
				fileInfo.setFileName(e.getFilename());
				fileInfo.setDirectory(e.getAttrs().isDir());
				fileList.add(fileInfo);
			}
			return fileList;
		} catch (JSchException | SftpException e) {
			throw new SshUtilException(e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}
	/**
	 * ファイルアップロード(カレントディレクトリ)
	 * @param srcFile
	 * @throws SshUtilException
	 */
	public void fileUpload(String srcFile) throws SshUtilException {
		this.fileUpload(srcFile, null);
	}
	/**
	 * ファイルアップロード
	 * @param srcFile
	 * @param destPath
	 * @throws SshUtilException
	 */
	public void fileUpload(String srcFile, String destPath) throws SshUtilException {
		// An empty or null destination uploads into the SFTP start directory under the local
		// file's name.
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) sshSession.openChannel("sftp");
			channel.connect();
			channel.put(srcFile, destPath);
		} catch (JSchException | SftpException e) {
			throw new SshUtilException(e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}
	/**
	 * フォルダアップロード（カレントディレクトリ）
	 * @param srcDir
	 * @throws SshUtilException
	 */
	public void folderUpload(String srcDir) throws SshUtilException {
		this.folderUpload(srcDir, null);
	}
	/**
	 * フォルダアップロード
	 * @param srcDir
	 * @param destPath
	 * @throws SshUtilException
	 */
	public void folderUpload(String srcDir, String destPath) throws SshUtilException {
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) sshSession.openChannel("sftp");
			channel.connect();
			File dir = new File(srcDir);
			// srcDir must be an existing local directory. listFiles returns null otherwise.
			File[] files = dir.listFiles();
			for (File file : files) {
				// Only regular files are sent. Subdirectories are not uploaded, so the copy is
				// flat.
				if (file.isFile()) {
					channel.put(file.getPath(), destPath);
				}
			}
		} catch (JSchException | SftpException e) {
			throw new SshUtilException(e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}
	/**
	 * ファイルダウンロード
	 * @param srcFile
	 * @throws SshUtilException
	 */
	public void fileDownload(String srcFile) throws SshUtilException {
		this.fileDownload(srcFile, null);
	}
	/**
	 * ファイルダウンロード
	 * @param srcFile
	 * @param destPath
	 * @throws SshUtilException
	 */
	public void fileDownload(String srcFile, String destPath) throws SshUtilException {
		// An empty or null destination saves into the local working directory.
		if (destPath == null || destPath.length() == 0) {
			destPath = "./";
		}
		ChannelSftp channel = null;
		try {
			channel = (ChannelSftp) sshSession.openChannel("sftp");
			channel.connect();
			channel.get(srcFile,destPath);
		} catch (JSchException | SftpException e) {
			throw new SshUtilException(e);
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
	}

	/**
	 * 切断する。
	 */
	@Override
	public void close() {
		// After a successful disconnect the session is cleared, so calling close again does
		// nothing.
		if (sshSession != null && sshSession.isConnected()) {
			try {
				sshSession.disconnect();
				sshSession = null;
			} catch (Exception e) {
				log.error(StackTrace.getString(e));
			}
		}
	}
}
