/*
 * Serves a string-dispatched web service call: getResult matches the method name and, for
 * "getuserlist", turns the JSON condition into a map, queries employees and serialises one flat
 * map per employee as a JSON array string. getMap reads only the first object of the condition
 * array. getuserlist fills each map with contact fields joined by commas, a password,
 * department/position pairs and a pinyin key, then sorts by that key. Any other method name
 * returns the literal "ERROR".
 */
package com.obdenix.sirm.web.msirm.webservice.server;

import com.obdenix.base.common.pinyin.PinYinHelper;
import com.obdenix.sirm.common.utils.ListComparator;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.org.busin.entity.Department;
import com.obdenix.sirm.org.busin.entity.Employee;
import com.obdenix.sirm.org.busin.entity.Position;
import com.obdenix.sirm.org.busin.service.IOrgService;
import com.obdenix.sirm.org.busin.service.OrgServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MSirmWebServiceServer {
    Logger LOGGER = Logger.getLogger(MSirmWebServiceServer.class.getName());

    public String getResult(String method,String condition){

        LOGGER.info("MSirmWebServiceServer被调用:"+method+"|"+condition);
        // This default is returned unchanged for every method name other than "getuserlist".
        String result = "ERROR";

        if("getuserlist".equals(method)){
            Map param = getMap(condition);
            List<Map> list  = getuserlist(param);
            result = getJsonString(list);
        }

        return result;
    }

    /**
     * A null or empty condition gives an empty map, and only element 0 of the array is read:
     * '[{"orgids":"1,2"},{"x":1}]' yields just {orgids="1,2"}.
     */
    public Map getMap(String condition){
        Map param = new HashMap();
        if(condition!=null&&!"".equals(condition)){
            JSONArray jsons = JSONArray.fromObject(condition);
            if(jsons!=null&&jsons.size()>0){
                JSONObject json = JSONObject.fromObject(jsons.get(0));
                Iterator it=json.keySet().iterator();
                while(it.hasNext()){
                    String key = it.next().toString();
                    param.put(key,json.get(key));
                }
            }
        }
        return param;
    }

    public String getJsonString(List<Map> list){
        if(list!=null){
            return JSONArray.fromObject(list).toString();
        }
        // A null list yields an empty string, not "[]".
        return "";
    }

    public List<Map> getuserlist(Map condition) {
        IOrgService orgService = OrgServiceFactory.getOrgService();
        // A null condition passes "" in, so each of the three filters falls back to the same
        // default.
        String orgids = StringUtil.safeToString(null != condition ? condition.get("orgids"):"","");
        String userids=StringUtil.safeToString(null != condition ? condition.get("userids"):"","");
        String username=StringUtil.safeToString(null != condition ? condition.get("username"):"","");
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("webserusername", username);
        params.put("userids", userids);
        params.put("orgids", orgids);
        // The query always carries fixed unUser and inservice values alongside the three caller
        // strings.
        params.put("unUser", false);
        params.put("inservice", 1);
        List<Employee> list=new ArrayList<Employee>();
        // If the query throws, the empty list created above is kept, so the caller gets an empty
        // array rather than an error.
        try{
            list = OrgServiceFactory.getOrgService().findAllEmployees(params);
        }catch (Exception e){
            LOGGER.error("查询用户接口出错",e);
        }

        LOGGER.info("查询用户数量为"+list.size());
        List<Map> listuser=new ArrayList<Map>();
        PinYinHelper pinYinHelper = PinYinHelper.getInstance();
        for(Employee emp:list){
        	// The try is per employee, so a failure on one drops only that entry and the loop
        	// continues.
        	try{
        		Map map = new HashMap();
        		map.put("orgid",emp.getId());
        		map.put("userid",emp.getUserId());
        		map.put("username",emp.getUserName());
        		map.put("orgname",emp.getEmpName());
        		// The pinyin key is set only for a non-empty name, so such entries reach the sort
        		// without it.
        		if(!StringUtil.safeToString(emp.getEmpName(),"").isEmpty()){
        			map.put("pinyin", pinYinHelper.getSimplePinYin(emp.getEmpName()));
        		}
        		map.put("sex",emp.getSex());
        		// Each contact group appends non-empty values with a comma only between them:
        		// email "", email1 "a@x", email2 "b@x" gives "a@x,b@x".
        		String ml = "";
        		String mail = StringUtil.safeToString(emp.getEmail(),"");
        		if(!mail.isEmpty()) ml = mail;
        		String mail1 = StringUtil.safeToString(emp.getEmail1(),"");
        		if(!mail1.isEmpty()) ml = ml +(ml.isEmpty()?"":",")+mail1;
        		String mail2 = StringUtil.safeToString(emp.getEmail2(),"");
        		if(!mail2.isEmpty()) ml = ml +(ml.isEmpty()?"":",")+mail2;
        		map.put("email",ml);
        		String tl = "";
        		String tel = StringUtil.safeToString(emp.getTel(),"");
        		String tel2 = StringUtil.safeToString(emp.getTel2(),"");
        		if(!tel.isEmpty()) tl = tel;
        		if(!tel2.isEmpty()) tl = tl +(tl.isEmpty()?"":",")+tel2;
        		map.put("telphone",tl);
        		String mb = "";
        		String mobilephone = StringUtil.safeToString(emp.getMobilePhone(),"");
        		if(!mobilephone.isEmpty()) mb = mb +(mb.isEmpty()?"":",")+mobilephone;
        		String mobilephone2 = StringUtil.safeToString(emp.getMobilephone2(),"");
        		if(!mobilephone2.isEmpty()) mb = mb +(mb.isEmpty()?"":",")+mobilephone2;
        		map.put("mobilephone",mb);
        		String fx = "";
        		String fax = StringUtil.safeToString(emp.getFax(),"");
        		if(!fax.isEmpty()) fx =fx+fax;
        		String fax2 = StringUtil.safeToString(emp.getFax2(),"");
        		if(!fax2.isEmpty()) fx = fx +(fx.isEmpty()?"":",")+fax2;
        		map.put("fax",fx);
        		// The password, the positions and each position's department are separate service
        		// calls made per employee.
        		map.put("password", StringUtil.safeToString(orgService.getPwdByEmpUserId(emp.getUserId()), ""));
        		List<Position> positions = orgService.findPositionsByEmpId(emp.getId());
        		String dept="";
        		for(Position position : positions){
        			// A comma goes before every pair except the first, so two positions give
        			// "D1/P1,D2/P2".
        			dept = dept.isEmpty()?dept:dept+",";
        			// The department is looked up by the position's orgid, not by the employee id.
        			Department department = orgService.getDepartmentByPositionId(position.getOrgid());
        			dept += department.getName()+"/"+position.getName();
        		}
        		map.put("department",dept);
        		listuser.add(map);
        	}catch(Exception e){
        		LOGGER.error("解析用户"+emp.getUserId()+"时出错",e);
        	}
        }//end of for
        // Sorting runs once, after every map is built, in ascending order of the "pinyin" key.
        Collections.sort(listuser, new ListComparator("pinyin","asc"));
        return listuser;
    }
}
