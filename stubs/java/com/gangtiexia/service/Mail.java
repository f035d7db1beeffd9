// Stand-in for the mail library behind the SDK's error reports, handing on to JavaMail.
package com.gangtiexia.service;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in for the mail library that the SDK's error reports use: it hands the message on to
 * JavaMail and sends the HTML body over SMTP. The server comes from the system properties
 * mail.smtp.host and mail.smtp.port.
 */
public class Mail {

	private final String user;
	private final String password;
	private String[] to;
	private String from;
	private String subject;
	private String body;

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Returns false when there is nothing to send (no recipient, sender or body); a failing
	 * server throws.
	 */
	public boolean send() throws MessagingException {
		if (to == null || to.length == 0 || from == null || body == null) {
			return false;
		}
		Session session = Session.getInstance(System.getProperties(), new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			addresses[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, addresses);
		message.setSubject(subject, "UTF-8");
		message.setContent(body, "text/html; charset=UTF-8");
		Transport.send(message);
		return true;
	}
}
