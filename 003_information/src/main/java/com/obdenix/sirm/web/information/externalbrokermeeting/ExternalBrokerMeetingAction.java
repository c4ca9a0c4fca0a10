/*
 * Feeds the external broker meeting table and its detail page. getResult builds a filter map of
 * broker, stock code, industry, title and an optional date range for
 * findExternalBrokerMeetingIntro. tableBatch then rewrites each returned row's begin date into a
 * weekday label and adds joined stock/industry text. loadpage puts request attributes for the
 * single meeting chosen by the objid parameter. setStockAndIndustry is used by both the table and
 * detail paths, so both show the same joined text.
 */
package com.obdenix.sirm.web.information.externalbrokermeeting;

import com.obdenix.sirm.busin.information.service.InformationServiceFactory;
import com.obdenix.sirm.common.utils.ClobUtil;
import com.obdenix.sirm.common.utils.TimeUtil;
import com.obdenix.sirm.common.web.tag.PageLoadContext;
import com.obdenix.sirm.web.information.InformationAction;
import com.obdenix.spirit.webcontrol.table.ITableAware;
import com.obdenix.spirit.webcontrol.table.ITableBatch;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 外部券商会议 Action
 * <ul>
 * <li>Title: 外部券商会议</li>
 * </ul>
 */
public class ExternalBrokerMeetingAction extends InformationAction implements ITableAware,ITableBatch
{
    
    @Override
    public Object getResult(Map<String,String> params,
        HttpServletRequest request) throws Exception
    {
        System.out.println("xxxxxxxx"+System.currentTimeMillis());
        Map temp = new HashMap();
        temp.put("brokerid",params.get("brokerid"));
        // Only the third dash-separated part of the stock key is used, so "1-2-ABC" filters on
        // "ABC".
        String __scode = params.get("__security1security_keyId");
        if(__scode != null && !__scode.equals(""))
        {
           temp.put("scode",__scode.split("-")[2]);
        }
        temp.put("industrycode",params.get("__queryIndustryScode"));
        // The list is put into the map before it is filled; the map holds the same list, so the
        // date map added later is visible to the service.
        List times = new ArrayList();
        temp.put("times",times);
        temp.put("title",params.get("title"));
        String startdate = params.get("startdate");
        String enddate = params.get("enddate");
        Map temp1 = new HashMap();
        // Stays true only when no start date is given; an end date alone does not clear it. The
        // times list always receives one map, which may be empty.
        Boolean isDate = true;
    		if(startdate !=null && !"".equals(startdate))
    		{
    			isDate = false;
    			temp1.put("starttime",TimeUtil.formatDate(startdate,"yyyy-MM-dd"));
    		}
    		if(enddate !=null && !"".equals(enddate))
    		{
    			temp1.put("endtime",TimeUtil.formatDate(enddate,"yyyy-MM-dd"));
    		}
        temp.put("isdate",isDate);
        times.add(temp1);
        return InformationServiceFactory.getExternalBrokerMeetingService().findExternalBrokerMeetingIntro(temp);
    }

    @Override
    public String setDefaultOrderBy(Map<String, String> stringStringMap, HttpServletRequest httpServletRequest) throws Exception {
        // Default sort: latest meeting begin date first.
        return "T.BEGINDATE DESC";
    }
    
    /**
     * Joins the non-empty stockname and industryname: "A" and "B" give "A\B", one of them alone
     * gives just that name, and neither gives an empty string. Values that are not Strings throw
     * ClassCastException.
     */
    public static  String setStockAndIndustry(Map data)
    {
    	StringBuffer result = new StringBuffer();
    	String stockname = (String) data.get("stockname");
    	String industryname = (String) data.get("industryname");
    	if(stockname !=null && !"".equals(stockname))
    	{
    		result.append(stockname);
    	}
    	if(industryname !=null && !"".equals(industryname))
    	{
    		if(result.length() > 0)
    		{
    			// The Java literal is a single backslash character.
    			result.append("\\");
    		}
    		result.append(industryname);
    	}
    	return result.toString();
    }

	@Override
	public List tableBatch(List list, Map map,
			HttpServletRequest httpServletRequest) throws Exception {
		// Rows must be Maps. Each is changed in place, and the same list is returned.
		for(int i=0;i<list.size();i++)
		{
			Map temp = (Map) list.get(i);
			String begindate = (String) temp.get("begindate");
	        temp.put("security",setStockAndIndustry(temp));
			StringBuffer week = new StringBuffer();
			if(begindate !=null && !"".equals(begindate))
        	{
				// Shows the weekday followed by month (no leading zero) and day, with "-" turned into
				// "/", e.g. "2020-03-05" becomes the weekday plus "(3/05)", "2020-12-05" "(12/05)".
				week.append(TimeUtil.getWeek(TimeUtil.formatDate(begindate,"yyyy-MM-dd"))).append("(").append(begindate.replaceAll("-","/").substring(begindate.charAt(5)=='0'?6:5,begindate.length())).append(")");
        	}
        	// Always overwrites begindate with a StringBuffer, which is empty when the original
        	// date was missing or blank.
        	temp.put("begindate",week);
        	
		}
		return list;
	}
	
	   /**
	    * Without an objid the method returns before setting any attribute. When the lookup returns
	    * null, only "detail" is set, to null.
	    */
	   public static void loadpage(PageLoadContext pageContext) {
		   String objid = pageContext.getRequest().getParameter("objid");
		   if(objid == null || ("".equals(objid))){
			   return;
		   }
		   Map temp = InformationServiceFactory.getExternalBrokerMeetingService().getExternalBrokerMeetingData(Integer.parseInt(objid));
		   if(temp !=null){
			   String begindate = (String) temp.get("begindate");
			   String begintime = (String) temp.get("begintime");
			   String enddate = (String) temp.get("enddate");
			   String endtime = (String) temp.get("endtime");
			   StringBuffer meetingtime = new StringBuffer();
			   meetingtime.append(begindate).append(" ").append(TimeUtil.getWeek(TimeUtil.formatDate(begindate,"yyyy-MM-dd"))).append(" ");
			   // A time of "00:00" is treated as no time and left out, so all-day meetings show
			   // only dates.
			   if(begintime !=null && !"".equals(begintime) && !"00:00".equals(begintime))
			   {
				   meetingtime.append(" ").append(begintime);
			   }
			   if(enddate !=null && !"".equals(enddate))
	           {
				   meetingtime.append(" ~");
				   // The end date and its weekday are shown only when the meeting ends on a
				   // different day.
				   if(!enddate.equals(begindate))
				   {
					   meetingtime.append(" ").append(enddate).append(" ").append(TimeUtil.getWeek(TimeUtil.formatDate(enddate,"yyyy-MM-dd")));
				   }
				   if(endtime !=null && !"".equals(endtime) && !"00:00".equals(endtime))
				   {
					   meetingtime.append(" ").append(endtime);
				   }
				   // If nothing followed "~", because the meeting is same-day with no end time,
				   // the dangling "~" is removed.
				   if((meetingtime.lastIndexOf("~")) ==(meetingtime.length()-1)){
					   meetingtime.deleteCharAt(meetingtime.length()-1);
				   }
			   }
			   pageContext.getRequest().setAttribute("meetingtime", meetingtime);
			   String topic = ClobUtil.clobToString((Clob)temp.get("topic"));  
			   if(topic !=null){
				   // Double line breaks must be replaced first so each becomes one <br>; replacing
				   // single breaks first would turn them into two. Tabs become four non-breaking
				   // spaces.
				   topic =  topic.replaceAll("\r\n\r\n", "<br>").replaceAll("\r\n", "<br>").replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
				   pageContext.getRequest().setAttribute("topic", topic);
			   }
			   pageContext.getRequest().setAttribute("security", setStockAndIndustry(temp));
		   }
		   // Set even when the lookup returned null.
		   pageContext.getRequest().setAttribute("detail", temp);
		   
	   }
   
}
