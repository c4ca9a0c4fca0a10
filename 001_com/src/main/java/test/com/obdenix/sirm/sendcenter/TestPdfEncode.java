/*
 * Manual run of PdfSecurer.securePDF on one local PDF, passing sample text values and four integer
 * arguments, and printing any exception.
 */
package test.com.obdenix.sirm.sendcenter;

import com.obdenix.sirm.crm.sendcenter.util.PdfSecurer;

import java.io.File;

public class TestPdfEncode {

	public static void main(String[] args) {
		File sourceFile = new File("D:\\需求文档\\20111229报告2.0.pdf");
		

		//创建实例
		PdfSecurer encode = new PdfSecurer();
		
		//加密
		try {
			encode.securePDF(sourceFile, "测试报告加密类型", "测试用户", "示例公司", "示例公司版权所有2012", "test", 200, 400,45,60);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
