/*
 * Loads named SQL templates from every classpath XML properties file matching sql/sql-*.xml into a
 * static map on first use. Each requested template is split into clauses on its first request, and
 * the clause list is cached. getSQLInfo walks the clauses for a code. Plain text is always kept.
 * ?...? segments are kept with their :name parameters bound, but only when every such parameter is
 * non-null in the map. #...# segments have their :name placeholders replaced by the values as
 * text. Both caches are filled under one shared lock, with a check before and after locking.
 */
package com.obdenix.sirm.common.dao;

import com.obdenix.sirm.common.exception.DuplicateKeyException;
import com.obdenix.sirm.common.exception.SirmException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class SQLManager {

	private static final Logger LOGGER = Logger.getLogger(SQLManager.class);

	/**
	 * Single monitor for both lazy loads, so the SQL files are read once and each code is parsed
	 * once.
	 */
	private static Object lock = new Object();
	/**
	 * Stays null until the first getSQL call fills it from the matching files, so the null check
	 * also serves as the loaded flag.
	 */
	private static Map<String,String> sqlMap = null;
	/**
	 * Maps a code to its parsed clauses; a code with no SQL is never stored here.
	 */
	private static Map<String,List<ISQLClause>> sqlClauseMap = new HashMap<String, List<ISQLClause>>();

	private final static String configFilePattern = "classpath*:sql/sql-*.xml";

	public static SQLInfo getSQLInfo(String code) {
		return getSQLInfo(code,new HashMap());
	}

	/**
	 * Returns null when no SQL exists for code. Otherwise it joins the text of every matching
	 * clause in order and merges their parameter maps, so a name used by two clauses ends up with
	 * the later clause's value.
	 */
	public static SQLInfo getSQLInfo(String code,Map params){
		SQLInfo result = null;

		List<ISQLClause> data = getSQLClause(code);
		if (data != null){
			StringBuffer sbSQL = new StringBuffer();
			Map paramsSQL = new HashMap();

			for (ISQLClause clause : data){
				if (clause.match(params)){
					SQLInfo sql = clause.getSQLInfo(params);
					sbSQL.append(sql.getSql());
					paramsSQL.putAll(sql.getParams());
				}else {
					// When a clause is skipped, this looks back past trailing spaces. If the last
					// other character is a newline, it deletes from that newline up to but not
					// including the final character. For "where 1=1\n  " (length 12) that is
					// delete(9, 11), leaving "where 1=1 ". Otherwise the buffer is left as it is.
					for (int i = sbSQL.length() - 1; i >= 0; i--) {
						char c = sbSQL.charAt(i);
						if (c != ' '){
							if (c == '\n'){
								sbSQL.delete(i,sbSQL.length() - 1);
							}
							break;
						}
					}
				}
			}

			result = new SQLInfo();
			result.setSql(sbSQL.toString());
			result.setParams(paramsSQL);
		}

		return result;
	}

	private static String trimRight(String str){
		StringBuffer sb = new StringBuffer();
		int i = str.lastIndexOf('\n');
		int j = str.indexOf('\n');

		if (i > j){
			sb.append(str.substring(0,i));
			sb.append(str.substring(i + 1).trim());
			return sb.toString();
		}

		return str;
	}

	/**
	 * Parses the SQL for a code on its first request and caches the clause list. The map is
	 * checked again inside the lock so that two threads racing on the same code parse it once.
	 */
	private static List<ISQLClause> getSQLClause(String code){
		if (!sqlClauseMap.containsKey(code)){
			synchronized (lock){
				if (!sqlClauseMap.containsKey(code)){
					String sql = getSQL(code);
					if (sql != null){
						List<ISQLClause> list = parseSQL(sql);
						System.out.println("[" + code + "] clause size:" + list.size());
						if (list != null){
							sqlClauseMap.put(code,list);
						}
					}
				}
			}
		}

		return sqlClauseMap.get(code);
	}

	/**
	 * On first use, reads every resource matching configFilePattern as an XML properties file into
	 * sqlMap, then returns the SQL for code, or null if it has none.
	 */
	private static String getSQL(String code){

		if (sqlMap == null){
			synchronized (lock){
				if (sqlMap == null){
					sqlMap = new HashMap<String, String>();

					Resource[] resources = null;
					ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
					try {
						// The classpath*: prefix makes Spring search every classpath root, so
						// matching files in several jars are all read.
						resources = resolver.getResources(configFilePattern);
					} catch (IOException e) {
						LOGGER.error("解析SQL配置文件存放位置失败![" + configFilePattern + "]",e);
						throw new SirmException("解析SQL配置文件存放位置![" + configFilePattern + "]");
					}

					if (resources != null){
						for (Resource r : resources){
							Properties prop = new Properties();
							try {
								prop.loadFromXML(r.getInputStream());

								for (Enumeration e = prop.propertyNames();e.hasMoreElements();) {
									String k = (String)e.nextElement();
									String v = prop.getProperty(k);

									// Keys must be unique across files. A key already loaded from
									// an earlier file throws DuplicateKeyException naming the
									// later file.
									if ( sqlMap.containsKey(k) ){
										throw new DuplicateKeyException("[SQL:" + k + "]已经存在![" + r.getFilename() + "]");
									}else{
										sqlMap.put(k, v);
									}

								}
							} catch (IOException e) {
								e.printStackTrace();
								LOGGER.error("加载SQL配置文件失败![" + configFilePattern + "]",e);
								throw new SirmException("加载SQL配置文件失败![" + configFilePattern + "]");
							}

						}
					}
				}
			}

		}

		return sqlMap.get(code);
	}

	/**
	 * Splits SQL on paired ? and # markers, with fc holding the open marker, or 0 outside one. For
	 * example, "where 1=1 ?and a=:a? #order by :c#" gives a plain clause "where 1=1 ", a param
	 * clause "and a=:a", a plain " " and a value clause "order by :c".
	 */
	private static List<ISQLClause> parseSQL(String sql){
		List<ISQLClause> sqls = new ArrayList<ISQLClause>();
		StringBuffer sb = new StringBuffer();
		char fc = 0;
		char[] chars = sql.toCharArray();
		int length = chars.length;

		for(int i = 0;i < length;i++){
			char c = chars[i];
			boolean isok = false;
			isok = c == '?' || c == '#';

			if (isok){
				String str = sb.toString();
				sb.setLength(0);

				// Text before an opening marker becomes a plain clause; text before a closing
				// marker is handled just below instead.
				if (str.length() > 0){
					if (fc != '?' && fc != '#'){
						// 保存已经累计的字符串
						sqls.add(new SimpleSQLClause().parse(str));
					}
				}

				if (fc == c){
					fc = 0;

					// 成对后...
					if (c == '?'){
						// ? 格式
						sqls.add(new ParamSQLClause().parse(str));
					}else{
						// # 格式
						sqls.add(new ValueSQLClause().parse(str));
					}
				}else{
					fc = c;
				}

			}else{
				sb.append(c);
			}
		}

		// Text after the last marker goes to the clause type of a marker still open, and otherwise
		// to a plain clause.
		if (sb.length() > 0){
			if (fc == '?'){
				sqls.add(new ParamSQLClause().parse(sb.toString()));
			}else if(fc == '#'){
				sqls.add(new ValueSQLClause().parse(sb.toString()));
			}else{
				sqls.add(new SimpleSQLClause().parse(sb.toString()));
			}
		}

		return sqls;
	}

	private static Object parseClause(String str){
		return null;
	}

	/**
	 * 验证char是否属于合法的变量字符
	 */
	private static boolean validvarchar(char c){
		boolean isok = false;
		isok = (c >= '0' && c <= '9' ) ||
						(c >= 'a' && c <= 'z' ) ||
						(c >= 'A' && c <= 'Z' ) ||
						(c == '_');
		return isok;
	}

	/**
	 * parse fills a clause and returns it, match decides whether SQLManager.getSQLInfo includes
	 * it, and the clause's getSQLInfo renders it for the given parameters.
	 */
	private static interface ISQLClause {

		public ISQLClause parse(String clause);

		public boolean match(Map params);

		public SQLInfo getSQLInfo(Map params);

	}

	/**
	 * 直接返回SQL
	 */
	private static class SimpleSQLClause implements ISQLClause{

		private String clause = null;

		public SimpleSQLClause(){}

		public ISQLClause parse(String clause) {
			this.clause = clause;

			return this;
		}

		public boolean match(Map params) {
			return true;
		}

		public SQLInfo getSQLInfo(Map params){
			SQLInfo sql = new SQLInfo();
			sql.setParams(new HashMap());
			sql.setSql(clause);
			return sql;
		}
	}

	/**
	 * :XXX
	 */
	private static class ParamSQLClause implements ISQLClause{

		private String clause = null;
		/**
		 * Names that follow each ':' and consist of letters, digits and underscores, in order of
		 * appearance.
		 */
		private List<String> paramNames = new ArrayList<String>();

		public ParamSQLClause(){}

		/**
		 * Keeps the text unchanged and records each :name. A name ends at the first character
		 * validvarchar rejects, or at the end of the text, so "and a=:a" yields ["a"].
		 */
		public ISQLClause parse(String clause) {
			this.clause = clause;

			int flag = 0;
			StringBuffer sb = new StringBuffer();
			char[] data = clause.toCharArray();
			int length = data.length;

			for (int i=0;i<length;i++){
				char c = data[i];

				if (c == ':'){
					flag = 1;
				}else if (flag == 1){
					if (!validvarchar(c)){
						paramNames.add(sb.toString());
						sb.setLength(0);
						flag = 0;
					}else{
						sb.append(c);
					}
				}
			}

			if (sb.length() > 0 && flag == 1){
				paramNames.add(sb.toString());
			}

			return this;
		}

		/**
		 * With a non-empty map, this is true only when every recorded name maps to a non-null
		 * value. With a null or empty map, it is true only when the clause has no names.
		 */
		public boolean match(Map params) {
			boolean isok = true;
			if ( params != null && params.size() > 0){

				for (String k : paramNames){
					isok &= (params.get(k) != null);
				}
			} else {
				isok = paramNames.size() == 0;
			}
			return isok;
		}

		/**
		 * Leaves the :name placeholders in the SQL and returns the values of this clause's names
		 * alone for the caller to bind.
		 */
		public SQLInfo getSQLInfo(Map params){
			SQLInfo sql = new SQLInfo();
			Map p = new HashMap();
			for (String k : paramNames){
				p.put(k,params.get(k));
			}

			sql.setParams(p);
			sql.setSql(clause);
			return sql;
		}
	}

	/**
	 * #XXX#
	 */
	private static class ValueSQLClause implements ISQLClause{

		private List<String> paramNames = new ArrayList<String>();
		/**
		 * Ordered pieces of the clause. In each map, "string" is literal text when "type" is 0, or
		 * a parameter name when "type" is 1.
		 */
		private List<Map> terms = new ArrayList<Map>();

		public ValueSQLClause(){
		}

		/**
		 * Splits the text into literal and name terms. "order by :c desc" gives "order by " (0),
		 * "c" (1) and " desc" (0), and records c as a parameter name.
		 */
		public ISQLClause parse(String clause) {

			int flag = 0;
			StringBuffer sb = new StringBuffer();
			char[] data = clause.toCharArray();
			int length = data.length;

			for (int i=0;i<length;i++){
				char c = data[i];
				if (c == ':'){

					String name = sb.toString();
					terms.add(newTerm(name, flag));

					flag = 1;
					sb.setLength(0);
				}else{
					if (flag == 1){
						if (!validvarchar(c)){
							String name = sb.toString();
							paramNames.add(name);
							sb.setLength(0);
							terms.add(newTerm(name, flag));
							sb.append( c );
							flag = 0;
						}else{
							sb.append( c );
						}
					}else{
						sb.append(c);
					}
				}
			}

			if (sb.length() > 0){
				String name = sb.toString();
				terms.add(newTerm(name, flag));

				if (flag == 1)
					paramNames.add(name);
			}

			return this;
		}

		private Map newTerm(String str,int type){
			Map map = new HashMap();
			map.put("string",str);
			map.put("type",new Integer(type));
			return map;
		}

		/**
		 * Same rule as ParamSQLClause.match: every name needs a non-null value, and a null or
		 * empty map matches only a clause with no names.
		 */
		public boolean match(Map params) {

			boolean isok = true;
			if ( params != null && params.size() > 0){

				for (String k : paramNames){
					isok &= (params.get(k) != null);
				}
			} else {
				isok = paramNames.size() == 0;
			}
			return isok;
		}

		/**
		 * Pastes each parameter's value into the SQL text with String.valueOf, so nothing is left
		 * to bind. With c = "name", the example above renders "order by name desc".
		 */
		public SQLInfo getSQLInfo(Map params){
			SQLInfo result = new SQLInfo();
			StringBuffer sb = new StringBuffer();
			for (Map term : terms){
				String str = (String)term.get("string");
				int flag = (Integer)term.get("type");

				if (flag == 0){
					sb.append(str);
				}else{
					sb.append(String.valueOf(params.get(str)));
				}
			}
			result.setSql(sb.toString());
			result.setParams(new HashMap());
			return result;
		}
	}
}
