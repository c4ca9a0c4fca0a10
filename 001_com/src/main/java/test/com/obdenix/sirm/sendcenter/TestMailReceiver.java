/*
 * Standalone check of a regex that pulls the subject out of raw mail text. main holds a sample
 * undeliverable-mail notice that quotes the original message's headers and MIME body. It finds the
 * first Subject header line with the pattern and prints the text after the colon, trimmed.
 */
package test.com.obdenix.sirm.sendcenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestMailReceiver {

	public static void main(String[] args) {

		// The sample contains "Subject:" twice: once inside a DKIM h= header list, where
		// X-Priority follows it directly, and once as the real header line.
		String content = "TSorry, we were unable to deliver your message to the following address.\n\n" +
				"<recipient01@nowhere.example>:\nNo MX or A records for nowhere.example\n\n--- " +
				"Below this line is a copy of the message.\n\nReceived: from [98.138.90.57] by " +
				"nm26.bullet.mail.ne1.yahoo.com with NNFMP; 03 May 2012 03:30:47 -0000\nReceived:" +
				" from [98.138.84.44] by tm10.bullet.mail.ne1.yahoo.com with NNFMP; 03 May 2012 03:30:47 -0000\nReceived: from " +
				"[127.0.0.1] by smtp112.mail.ne1.yahoo.com with NNFMP; 03 May 2012 03:30:47 -0000\nDKIM-Signature: " +
				"v=1; a=rsa-sha256; c=relaxed/relaxed; d=yahoo.com.cn; s=s1024; t=1336015847; bh=t/roBGDQTgunpHvoq41p1" +
				"/HI+F9i9aAR2o3446mG/qg=; h=X-Yahoo-Newman-Id:X-Yahoo-Newman-Property:X-YMail-OSG:X-Yahoo-SMTP:Received:Date:" +
				"From:To:Subject:X-Priority:X-Has-Attach:X-Mailer:Mime-Version:Message-ID:Content-Type; b=B+CzvYvjDMyBhM" +
				"+cVmtrMN6ddVHPRRhpvzJvEThYzJoKJyhtYL8Rkyi10lAkb6trqbOvxmc+LO/64ftToKjd9kH73996HeiVY8a3Lel39a/8/" +
				"nNJULkfMNHqxdST4BGo6CXf/neDTsJkgWFnSZzE0xdrL8pn38TER3pcP0yxb5E=\nX-Yahoo-Newman-Id: 621331.8697.bm@" +
				"smtp112.mail.ne1.yahoo.com\nX-Yahoo-Newman-Property: ymail-3\nX-YMail-OSG: 8ugRb74VM1lE2NBCW4lZ9__" +
				"SgpeNPQ4RY1z5voTBH6vHWQd\n 6owB3SODgzWW6QG.wAGXF3JhFZkqBQjUXvAjPQO9xpgHxlyqMeisRnnRtfA3\n 5iAz" +
				"V5XgFoExJVTetAyHoy9_iNtQb0c14HndTkqQNwgqVH2LNd29qfWxPBBV\n JDSk49b0XfsSmtxosKSETzyV9ha9eskHO6" +
				"3vOgnwXpBsbN1ZWhOqoNfAN4Bw\n x8r7eqeJv.Ho3l.E6.9FTmVVDJ9C4MEO8X76fYm6PcBLbb93WIdk3hV37lV" +
				"8\n MfaYffqxIPijECcKc7Qg.jNv3BGpAbJ0r61c2c64ahIejUPS.5c5T3FG7h8e\n 14hXIx9SogMC0qOhh7pXfblA6xX.DNu" +
				"CIZf8Y3gaUCDDUiUmXWOAqh3ZGiAa\n bNt.WvfHXN2NH_yCLj47s\nX-Yahoo-SMTP: z.F6qi.swBD4GZ_4gum" +
				"ps4uoI8pw\nReceived: from pc-sender-02 (sender01@203.0.113.15 with login)\n " +
				"       by smtp112.mail.ne1.yahoo.com with SMTP; 02 May 2012 20:30:46 -0700 PDT\nDate:" +
				" Thu, 3 May 2012 11:30:38 +0800\nFrom: =?gb2312?B?zfXDzQ==?= <sender01@mail.example>" +
				"\nTo: recipient01 <recipient01@nowhere.example>" +
				"\nSubject: ddsg中国人民geg\nX-Priority: 3\nX-Has-Attach: " +
				"no\nX-Mailer: Foxmail 7.0.1.88[cn]\nMime-Version: 1.0\nMessage-ID: <20120503" +
				"1130365930240@yahoo.com.cn>\nContent-Type: multipart/alternative;\n\tboundary=\"" +
				"----=_001_NextPart320174472167_=----\"\n\nThis is a multi-part message in MIME " +
				"format.\n\n------=_001_NextPart320174472167_=----\nContent-Type: text/plain;\n\t" +
				"charset=\"gb2312\"\nContent-Transfer-Encoding: base64\n\nDQoNCg0KDQoNCs31w80=\n\n" +
				"------=_001_NextPart320174472167_=----\nContent-Type: text/html;\n\tcharset=\"" +
				"gb2312\"\nContent-Transfer-Encoding: quoted-printable\n\n<!DOCTYPE HTML PUBLIC " +
				"\"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<HTML><HEAD>\n<META content=3D\"text/" +
				"html; charset=3Dgb2312\" http-equiv=3DContent-Type>\n<STYLE>\nBLOCKQUOTE {\n\tMARGIN-" +
				"TOP: 0px; MARGIN-BOTTOM: 0px; MARGIN-LEFT: 2em\n}\nOL {\n\tMARGIN-TOP: 0px; MARGIN-" +
				"BOTTOM: 0px\n}\nUL {\n\tMARGIN-TOP: 0px; MARGIN-BOTTOM: 0px\n}\nBODY {\n\tLINE-HEIGHT:" +
				" 1.5; FONT-FAMILY: =CB=CE=CC=E5; COLOR: #000000; FONT-SIZE: 1=\n0.5pt\n}\nP {\n\tMARGIN-" +
				"TOP: 0px; MARGIN-BOTTOM: 0px\n}\n</STYLE>\n\n<META name=3DGENERATOR content=3D\"MSHTML " +
				"8.00.6001.19222\"></HEAD>\n<BODY style=3D\"MARGIN: 10px\">\n<DIV>&nbsp;</DIV>\n<DIV>" +
				"&nbsp;</DIV>\n<HR style=3D\"WIDTH: 210px; HEIGHT: 1px\" align=3Dleft color=3D#b5c4df SIZE=\n" +
				"=3D1>\n\n<DIV><SPAN>=CD=F5=C3=CD</SPAN></DIV></BODY></HTML>\n\n------=_001_NextPart3201744" +
				"72167_=------\n";
		// Java's \p{Print} and \p{Space} cover ASCII only, so the extra range admits characters
		// from U+00FF up, such as the Chinese in the sample. At least one whitespace character
		// must follow the colon, which is why "Subject:X-Priority" in the DKIM list does not
		// match. The match must also end with a newline.
		Pattern pattern = Pattern.compile("Subject:(\\p{Space})+([\\p{Print}\\u00FF-\\uffff])*\\n");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			// tv is the whole matched header line, here "Subject: ddsg中国人民geg" followed by a
			// newline.
			String tv = content.substring(matcher.start(), matcher.end());
			// The first colon is the one right after Subject, at index 7, so this check passes for
			// any match.
			int splitIndex = tv.indexOf(":");
			if (splitIndex > 0) {
				// trim drops the leading space and the trailing newline, so this prints
				// ddsg中国人民geg.
				System.out.println(tv.substring(splitIndex + 1).trim());
			}
		}
		
		
	}
}
