/*
 * Serves announcement lists to web tables and pages. getResult turns the table's query form
 * (title, date range, stock key, industry, my-stock flag) into a parameter map for the
 * announcement search service. It narrows securities either to the one chosen stock or to industry
 * stocks that are also assigned to the current user's org id. findLastAnnounmt lists the latest
 * announcements for that org id and rewrites each date into a short relative label.
 * findAnnouncement lists announcements for one security. The org id read from RequestContext is
 * the shared key for both the assignment and my-stock filters.
 */
package com.obdenix.sirm.web.information.announcement;

import com.obdenix.sirm.busin.basedata.entity.Announcement;
import com.obdenix.sirm.busin.basedata.entity.Security;
import com.obdenix.sirm.busin.basedata.entity.StockIndustryRela;
import com.obdenix.sirm.busin.basedata.service.BaseDataServiceFactory;
import com.obdenix.sirm.busin.basedata.service.IAnnouncementSearchService;
import com.obdenix.sirm.busin.basedata.service.IAnnouncementService;
import com.obdenix.sirm.busin.basedata.service.ISecurityService;
import com.obdenix.sirm.busin.basedata.service.IStockIndustryRelaService;
import com.obdenix.sirm.busin.stockresearch.entity.IStockAssign;
import com.obdenix.sirm.busin.stockresearch.service.StockResearchServiceFactory;
import com.obdenix.sirm.common.utils.ObjectUtils;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.common.utils.TimeUtil;
import com.obdenix.sirm.common.web.RequestContext;
import com.obdenix.sirm.web.information.InformationAction;
import com.obdenix.spirit.webcontrol.table.ICheckBoxPluginAware;
import com.obdenix.spirit.webcontrol.table.ITableAware;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AnnouncementAction extends InformationAction implements ITableAware, ICheckBoxPluginAware {


    /**
     * Builds the search map in stages, and some paths return an empty list without calling the
     * search service. The flag records that a security filter was requested. A later industry
     * selection clears it, because the industry code then drives the search instead.
     */
    @Override
    public Object getResult(Map<String, String> maps, HttpServletRequest request) throws Exception {
        IAnnouncementSearchService announcementSearchService = BaseDataServiceFactory.getAnnouncementSearchService();
        String text = maps.get("title");
        String d1 = maps.get("d1");
        String d2 = maps.get("d2");
        String IndCode = maps.get("__querysecurityIndustry_keyId");
        String stockscode = maps.get("__stocksecurity_keyId");
        String mystock = maps.get("mystock");
        Date startDate = TimeUtil.formatDate(d1, "yyyy-MM-dd");
        Date endDate = TimeUtil.formatDate(d2, "yyyy-MM-dd");
        Map params = new HashMap();
        List<Security> securityList = new ArrayList<Security>();
        ISecurityService securityService = BaseDataServiceFactory.getSecurityService();
        boolean flag = false;
       //选择了股票时，按所选股票查询
        if ((!"".equals(stockscode) && null != stockscode && !"".equals(IndCode) && null != IndCode && "1".equals(mystock))
                || (!"".equals(stockscode) && null != stockscode && ("".equals(IndCode)||null == IndCode) && "1".equals(mystock))
                || (!"".equals(stockscode) && null != stockscode && !"".equals(IndCode) && null != IndCode && !"1".equals(mystock))
                || (!"".equals(stockscode) && null != stockscode && ("".equals(IndCode) || null== IndCode) && !"1".equals(mystock))
                ) {
            // Taken together, the four branches above only require a non-empty stock key, whatever
            // the industry and mystock values are. The key is market-type-code joined by dashes:
            // "1-2-ABC" gives mktcode 1, stype 2 and scode "ABC". Fewer than three parts throws
            // ArrayIndexOutOfBoundsException, and non-numeric first parts throw
            // NumberFormatException.
            String[] stocks = stockscode.split("-");
            String scode = stocks[2];
            int mktcode = Integer.parseInt(stocks[0]);
            int stype = Integer.parseInt(stocks[1]);
            Security security = securityService.getSecurity(scode, stype, mktcode);
            if (security != null) {
                securityList.add(security);
            }
            // Set even when getSecurity returned null, so an unknown stock can end in an empty
            // result further down.
            flag = true;
        }
        // The user's org id must parse as an int. It is passed both as the stock-assignment key
        // and as the empid search parameter.
        int orgid = Integer.parseInt(RequestContext.getCurrentUser().getOrgId());
        IStockIndustryRelaService service= BaseDataServiceFactory.getStockIndustryRelaService();
        //如果行业和我的股票满足有股票，查询股票的条件
       if((stockscode == null || "".equals(stockscode)) && !"".equals(IndCode) && null != IndCode && "1".equals(mystock)){
                // Reached only when there is no stock key, an industry is given and mystock is
                // "1". The securities become the stocks of that industry that are also assigned to
                // the org id.
                List<StockIndustryRela> list= service.findStockIndustryRelaByIndustryCode(IndCode);
                List<IStockAssign> scodeList = StockResearchServiceFactory.getStockAssignService().findStockAssignByEmpid(orgid);
                if(list.size()>0 && scodeList.size()>0){
                    setSecurity(scodeList, list, securityList);
                }
                // An empty intersection, including when either source list is empty, returns an
                // empty list without searching.
                if(securityList.size()==0){
                    return new ArrayList<>();
                }
               flag = true;
            }
        if (!"".equals(IndCode) && null != IndCode) {
            params.put("industrycode", IndCode);
            // Clearing the flag means an industry search runs even with an empty security list.
            // For example, stock "1-2-ABC" plus an industry still searches by industry when the
            // stock is unknown.
            flag=false;
        }
        if("1".equals(mystock)){
            params.put("empid", orgid);
        }
       // True only when a stock key was given, no industry was chosen and getSecurity found
       // nothing.
       if(flag&&securityList.size()==0){
           return new ArrayList<>();
       }
        // A missing ptype or otherptype is passed on as null rather than as an empty string.
        params.put("ptype", StringUtil.safeToString(maps.get("ptype"), null));
        params.put("otherptype",StringUtil.safeToString(maps.get("otherptype"), null));
        params.put("securitys", securityList);
        params.put("text", text);
        params.put("startdate", startDate);
        params.put("enddate", endDate);
        return announcementSearchService.searchLastAnnounmt(params);
    }

     /*
       获取股票池的交集
       */
    private void setSecurity(List<IStockAssign> stockAssigns ,List<StockIndustryRela> list,List<Security> securityList){
        // Appends to the caller's list for each assignment/relation pair whose security code and
        // market code agree. The type comes from the assignment and the company code from the
        // relation. Several matching relations for one assignment add several entries.
        for (IStockAssign stockAssign:stockAssigns){
          String scode=  stockAssign.getScode();
          int  mktcode= stockAssign.getMktCode();
          int  stype= stockAssign.getStype();
            for (StockIndustryRela stockIndustryRela:list){
                if(scode.equals(stockIndustryRela.getScode()) &&stockAssign.getStype()==stype && stockIndustryRela.getMktcode()==mktcode){
                    Security security= new Security();
                    security.setScode(scode);
                    security.setMktcode(mktcode);
                    security.setStype(stype);
                    security.setCompanycode(stockIndustryRela.getCompanyCode());
                    securityList.add(security);
                }
            }
        }
    }
    /**
     * The row count defaults to 6 unless a "line" value is given. Each returned Announcement has
     * its fmtGdate replaced in place with a display label, and a null atype becomes "无".
     */
    public static Object findLastAnnounmt(Map<String, String> map, HttpServletRequest request) throws Exception {
        int line = 6;
        if (map.get("line") != null) {
            line = Integer.parseInt("" + map.get("line"));
        }
        int orgid = Integer.parseInt(RequestContext.getCurrentUser().getOrgId());
        IAnnouncementService _service = BaseDataServiceFactory.getAnnouncementService();
        List<Announcement> list = _service.findLastAnnounmtByEmpId(orgid, line);
        Calendar c = Calendar.getInstance();
        //构造日期展示字段
        for (Announcement temp : list) {
            String announmtDate = temp.getFmtGdate();
            // One Calendar instance is reused for every row, and setTime resets it each time.
            Date atime = TimeUtil.formatDate(announmtDate, "yy-MM-dd HH:mm");
            c.setTime(atime);
            temp.setAtype(temp.getAtype() == null ? "无" : temp.getAtype());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Zero-pads to two digits, so 9:05 becomes "09:05 " with a trailing space.
            String shour = hour < 10 ? "0" + hour : "" + hour;
            int minite = c.get(Calendar.MINUTE);
            String sminite = minite < 10 ? "0" + minite : "" + minite;
            String time = shour + ":" + sminite + " ";
            // A difference of 0 days gives "今天" plus the time and 1 gives "昨天" plus the time.
            // Below 7 it gives a weekday name plus the time. Otherwise only the first ten
            // characters of the original fmtGdate are kept, which throws
            // StringIndexOutOfBoundsException if the text is shorter.
            long betweenDay = TimeUtil.getBetweenDays(atime, new Date());
            if (betweenDay == 0) {
                temp.setFmtGdate("今天" + time);
            } else if (betweenDay == 1) {
                temp.setFmtGdate("昨天" + time);
            } else if (betweenDay < 7) {
                // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, matching 周日 to 周六
                // below.
                int day = c.get(Calendar.DAY_OF_WEEK);
                if (day == 1)
                    temp.setFmtGdate("周日" + time);
                else if (day == 2)
                    temp.setFmtGdate("周一" + time);
                else if (day == 3)
                    temp.setFmtGdate("周二" + time);
                else if (day == 4)
                    temp.setFmtGdate("周三" + time);
                else if (day == 5)
                    temp.setFmtGdate("周四" + time);
                else if (day == 6)
                    temp.setFmtGdate("周五" + time);
                else if (day == 7)
                    temp.setFmtGdate("周六" + time);
            } else
                temp.setFmtGdate(announmtDate.substring(0, 10));
        }
        ObjectUtils.mapList(list);
        return list;
    }

    /**
     * Reads scode, mktcode and stype, with "line" defaulting to 5. Any exception inside the try,
     * including a parse or service failure, is swallowed, so callers get null instead of an error.
     */
    public Object findAnnouncement(Map<String, String> map, HttpServletRequest request) throws Exception {
        List<Announcement> list = null;
        try {
            String scode = map.get("scode");
            // A missing value becomes the text "null" through String.valueOf, which fails parseInt
            // and leads to a null result.
            int mktcode = Integer.parseInt(String.valueOf(map.get("mktcode")));
            int stype = Integer.parseInt(String.valueOf(map.get("stype")));
            int line = 5;
            if (map.get("line") != null) {
                line = Integer.parseInt(String.valueOf(map.get("line")));
            }
            IAnnouncementService _service = BaseDataServiceFactory.getAnnouncementService();
            list = _service.findAnnounmtList(scode, mktcode, stype, line);
            ObjectUtils.mapList(list);
        } catch (Exception ex) {

        }
        return list;
    }


    @Override
    public Object callCheckBoxPlugin(List<Map> list, Map map, HttpServletRequest httpServletRequest) throws Exception {
        // Returns null regardless of the checked rows.
        return null;
    }

    @Override
    public String setDefaultOrderBy(Map<String, String> map, HttpServletRequest request) throws Exception {
        // Default sort is newest GDATE first on alias A; the leading space is part of the returned
        // fragment.
        return " A.GDATE DESC";
    }
}
