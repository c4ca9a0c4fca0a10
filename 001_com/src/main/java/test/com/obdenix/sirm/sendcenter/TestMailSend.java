/*
 * Manual run of MailSender: it connects with a fixed SMTP host, port 25, user and password, then
 * sends one HTML message with a single local PDF attachment to three addresses and prints any
 * exception.
 */
package test.com.obdenix.sirm.sendcenter;

import com.obdenix.sirm.crm.sendcenter.util.MailSender;
import com.obdenix.spirit.logger.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestMailSend {

	public static void main(String[] args) {

		LoggerFactory.getLogger(TestService.class);

		MailSender mailSender = new MailSender("smtp.tom.com", 25,
				"senderuser", "PASSWORD_PLACEHOLDER");

		List<File> files = new ArrayList<File>();
		File file = new File("D:\\需求文档\\20111229报告2.0.pdf");
		files.add(file);
		List<String> fileNames = new ArrayList<String>();
		// fileNames holds one entry per attachment in files, added in the same order.
		fileNames.add("20111229报告2.0.pdf");

		try {
			 List<String> to = new ArrayList<String>();
			 to.add("sender01@mail.example");
			 to.add("staff02@company.example");
			 to.add("sender01@webmail.example");
			 mailSender.sendMail("示例公司<senderuser@mail.example>", to, "测试邮件发送",
			 "<h2>测试0021</h2>", files,fileNames);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
