/*
 * Expands ##name## macros in a document template. analysisDocTemplateText collects the distinct
 * macro names with getAllMacro and looks each one up for the doc-send product. It gets each
 * replacement either from a converter class loaded by name or straight from docData, then
 * substitutes it into the text. getAllMacro also works alone, listing the macro names in any text
 * for any delimiter.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.obdenix.sirm.busin.crm.entity.IProductTypeMacro;
import com.obdenix.sirm.common.utils.ClobUtil;
import com.obdenix.sirm.crm.sendcenter.macros.ICommonConvert;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.spirit.logger.LoggerFactory;

import java.sql.Clob;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 模板宏分析与转换的工具类,相应的推送类在此处添加与转换.
 */
public class SendTemplateAnalysisHelper {

	private static final Log logger = LoggerFactory
			.getLogger(SendTemplateAnalysisHelper.class);

	/**
	 * Delimiter around each macro name; analysisDocTemplateText uses it both to find names and to
	 * build the placeholder it replaces.
	 */
	private static String fix = "##";

	/**
	 * 根据正文内容分析正文中的宏字符串.
	 */
	public static String analysisDocTemplateText(String macro, int docId,
			Map docData) {

		String[] macroList = getAllMacro(macro, fix, false);

		ICrmService crmService = SendCenterServiceFactory.getCrmService();

		for (String m : macroList) {

			// A name with no macro definition is skipped, so its ##name## stays in the result
			// unchanged.
			IProductTypeMacro macroEntity = crmService.getMacroByTypeIdAndName(
					ParamUtils.getDocSendProductId(), m);
			if (macroEntity != null) {

				String className = macroEntity.getParseClase();
				String mName = macroEntity.getPropertyName();
				String content = "";
				if (StringUtils.isNotEmpty(className)) {

					try {
						ICommonConvert convert = (ICommonConvert) (Class
								.forName(className).newInstance());
						if (convert != null) {
							content = convert.convert(mName, docData);
						}
					} catch (Exception ex) {
						// If loading or converting fails, content stays empty, so the placeholder
						// is still replaced, by an empty string.
						logger.error(ex);
					}
				} else {
					Object data = docData.get(mName);
					if (data != null) {
						if (data instanceof Clob) {
							content = ClobUtil.clobToString((Clob) data);
						} else {
							content = data.toString();
						}

					}
				}

				// quoteReplacement keeps any $ or \ in the content literal; every occurrence of
				// the placeholder is replaced in one call.
				macro = macro.replaceAll(fix + m + fix, Matcher.quoteReplacement(content));

			}
		}
		return macro;
	}

	/**
	 * 根据正文内容取出宏字符串.
	 * 
	 * @return 返回宏字串的数组
	 */
	public static String[] getAllMacro(String macro, String fix,
			boolean allow_repeat) {

		Map<String, String> dataList = new HashMap<String, String>();
		if (StringUtils.isEmpty(fix)) {
			fix = "##";
		}
		// fix is used as a regex fragment, and \w matches ASCII letters, digits and underscore; in
		// "a##stk_Code##b##stk_Code##" both matches yield the name stk_Code.
		Pattern pattern = Pattern.compile(fix + "[\\w]+" + fix);
		int i = 0;

		if (StringUtils.isNotEmpty(macro)) {
			Matcher matcher = pattern.matcher(macro);

			while (matcher.find()) {
				String m = macro.substring(matcher.start() + fix.length(),
						matcher.end() - fix.length());
				if (allow_repeat) {
					// The counter makes each key unique (stk_Code0, stk_Code1), so repeats
					// survive; in the else branch same-named matches collapse to one entry.
					dataList.put(m + i, m);
					i++;
				} else {
					dataList.put(m, m);
				}

			}
		}

		// Array order follows the HashMap, not the text; an empty or null macro gives an empty
		// array.
		return dataList.values().toArray(new String[0]);
	}

}
