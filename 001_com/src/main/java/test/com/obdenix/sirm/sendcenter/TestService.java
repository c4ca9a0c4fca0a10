/*
 * Manual check of how many names getAllMacro finds.
 */
package test.com.obdenix.sirm.sendcenter;

import com.obdenix.sirm.crm.sendcenter.util.SendTemplateAnalysisHelper;
import com.obdenix.spirit.logger.LoggerFactory;

public class TestService {

	public static void main(String[] args) {
		
		LoggerFactory.getLogger(TestService.class);
		
		// Only ##stk_Code## matches, twice, since "#1111##" has a single leading #; with repeats
		// off the two collapse, so this prints 1.
		String[] ms = SendTemplateAnalysisHelper.getAllMacro("djjdjs##stk_Code##djdjshu城市化的#1111##stk_Code##", "##",false);
		System.out.println(ms.length);
	}
}
