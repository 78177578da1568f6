package jp.co.cyvabex.dm3.mail;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * スタンドイン：メーカーの外部ライブラリ（パッケージ jp.co.cyvabex.dm3）のクラスの代わりに置く小さな実装。
 * どのレジストリからも入手できないため、MailUtil が呼ぶメンバーだけを持ち、
 * javax.mail で実際に送信する。
 *
 * テンプレート XML の形式：
 * <pre>
 * &lt;mail&gt;
 *   &lt;subject&gt;件名（Velocity）&lt;/subject&gt;
 *   &lt;body&gt;本文（Velocity）&lt;/body&gt;
 * &lt;/mail&gt;
 * </pre>
 */
public class ReplacingMail {

	private static final String CHARSET = "UTF-8";

	private Properties mailProperties = new Properties();
	private boolean useChgRfcAddress = false;
	private String fromAddress = null;
	private List<String> toList = null;
	private List<String> ccList = null;
	private List<String> bccList = null;
	private String subject = null;
	private String replyTo = null;
	private String errorTo = null;
	private String returnPath = null;
	private String xMailer = null;
	private Map<String, byte[]> files = null;
	private Map<String, File> diskFiles = null;
	private String mailTemplateXml = null;
	private String bodyText = null;
	private Map<String, Object> parameters = new HashMap<>();

	/**
	 * RFC に沿わないアドレス（ローカル部の連続ドットなど）を、ローカル部を引用符で囲んで送信するか。
	 */
	public void setUseChgRfcAddress(boolean useChgRfcAddress) {
		this.useChgRfcAddress = useChgRfcAddress;
	}

	/**
	 * javax.mail のセッションプロパティ（mail.smtp.host など）を設定する。
	 */
	public void setMailProperties(Properties mailProperties) {
		this.mailProperties = mailProperties;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setToList(List<String> toList) {
		this.toList = toList;
	}

	public void setCcList(List<String> ccList) {
		this.ccList = ccList;
	}

	public void setBccList(List<String> bccList) {
		this.bccList = bccList;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public void setErrorTo(String errorTo) {
		this.errorTo = errorTo;
	}

	/**
	 * エンベロープの送信者（Return-Path）を設定する。
	 */
	public void setReturnPath(String returnPath) {
		this.returnPath = returnPath;
	}

	public void setXMailer(String xMailer) {
		this.xMailer = xMailer;
	}

	/**
	 * 添付ファイル（ファイル名：内容）を設定する。
	 */
	public void setFiles(Map<String, byte[]> files) {
		this.files = files;
	}

	/**
	 * 添付ファイル（ファイル名：ディスク上のファイル）を設定する。
	 */
	public void setDiskFiles(Map<String, File> diskFiles) {
		this.diskFiles = diskFiles;
	}

	/**
	 * 件名と本文を持つテンプレート XML のパスを設定する。
	 */
	public void setMailTemplateXml(String mailTemplateXml) {
		this.mailTemplateXml = mailTemplateXml;
	}

	/**
	 * テンプレートに渡すオブジェクトを設定する。
	 */
	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	/**
	 * テンプレートを使用しない場合の本文を設定する。
	 */
	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	/**
	 * メールを送信する。
	 *
	 * @throws IOException テンプレートの読込、またはメール送信に失敗した場合
	 */
	public void send() throws IOException {
		try {
			String mailSubject = subject;
			String body = bodyText;
			if (mailTemplateXml != null) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(mailTemplateXml));
				String templateSubject = getElementText(doc, "subject");
				if (templateSubject != null) {
					mailSubject = merge(templateSubject);
				}
				body = merge(getElementText(doc, "body"));
			}

			Properties props = new Properties();
			props.putAll(mailProperties);
			if (returnPath != null) {
				props.setProperty("mail.smtp.from", returnPath);
			}
			if (useChgRfcAddress) {
				// 引用符で囲んだローカル部を送信時に再検査させない
				props.setProperty("mail.mime.address.strict", "false");
			}
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			if (fromAddress != null) {
				message.setFrom(toAddress(fromAddress));
			}
			addRecipients(message, Message.RecipientType.TO, toList);
			addRecipients(message, Message.RecipientType.CC, ccList);
			addRecipients(message, Message.RecipientType.BCC, bccList);
			if (replyTo != null) {
				message.setReplyTo(new InternetAddress[]{toAddress(replyTo)});
			}
			if (errorTo != null) {
				message.setHeader("Errors-To", toAddress(errorTo).toString());
			}
			if (xMailer != null) {
				message.setHeader("X-Mailer", xMailer);
			}
			message.setSubject(mailSubject, CHARSET);

			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(body == null ? "" : body, CHARSET);
			multipart.addBodyPart(textPart);
			if (files != null) {
				for (Map.Entry<String, byte[]> e : files.entrySet()) {
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(new ByteArrayDataSource(e.getValue(), "application/octet-stream")));
					part.setFileName(MimeUtility.encodeText(e.getKey(), CHARSET, null));
					multipart.addBodyPart(part);
				}
			}
			if (diskFiles != null) {
				for (Map.Entry<String, File> e : diskFiles.entrySet()) {
					MimeBodyPart part = new MimeBodyPart();
					part.attachFile(e.getValue());
					part.setFileName(MimeUtility.encodeText(e.getKey(), CHARSET, null));
					multipart.addBodyPart(part);
				}
			}
			message.setContent(multipart);
			Transport.send(message);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void addRecipients(MimeMessage message, Message.RecipientType type, List<String> addresses)
			throws MessagingException {
		if (addresses == null) {
			return;
		}
		for (String address : addresses) {
			message.addRecipient(type, toAddress(address));
		}
	}

	/**
	 * RFC に沿わないアドレスは、useChgRfcAddress が true の時ローカル部を引用符で囲んで変換する。
	 */
	private InternetAddress toAddress(String address) throws AddressException {
		try {
			return new InternetAddress(address, true);
		} catch (AddressException e) {
			int at = address.lastIndexOf('@');
			if (!useChgRfcAddress || at <= 0) {
				throw e;
			}
			InternetAddress quoted = new InternetAddress();
			quoted.setAddress("\"" + address.substring(0, at) + "\"" + address.substring(at));
			return quoted;
		}
	}

	private static String getElementText(Document doc, String name) {
		NodeList list = doc.getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	private String merge(String template) {
		VelocityEngine engine = new VelocityEngine();
		engine.init();
		StringWriter writer = new StringWriter();
		engine.evaluate(new VelocityContext(parameters), writer, mailTemplateXml, template == null ? "" : template);
		return writer.toString();
	}
}
