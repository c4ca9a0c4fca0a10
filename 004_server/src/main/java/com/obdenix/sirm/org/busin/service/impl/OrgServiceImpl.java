/*
 * Reads the organization tables ORG_EMPLOYEE, ORG_POSITION, ORG_EMPLOYEEPOSITION and
 * ORG_DEPARTMENT through MetaDBTemplate and turns their rows into Employee, Position and
 * Department objects. Every method opens its own MetaDBTemplate and the class keeps no state, so
 * the calls need no order. Rows come back as maps that the code reads by lower-case column names.
 * Going from an employee to the departments of its positions takes findPositionsByEmpId and then
 * getDepartmentByPositionId for each position.
 */
package com.obdenix.sirm.org.busin.service.impl;

import com.obdenix.base.metadb.MetaDBTemplate;
import com.obdenix.sirm.common.utils.StringUtil;
import com.obdenix.sirm.org.busin.entity.Department;
import com.obdenix.sirm.org.busin.entity.Employee;
import com.obdenix.sirm.org.busin.entity.Position;
import com.obdenix.sirm.org.busin.service.IOrgService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgServiceImpl implements IOrgService {

    /**
     * Builds the SQL from optional entries of params, which must not be null, and adds each filter
     * only when its value is present; the 1=1 lets every filter begin with "and". Example:
     * {orgids: "101, 102", unUser: false} gives "... where 1=1 and OBJID in (:orgids) and USERID
     * is not null order by OBJID" with orgids bound to [101, 102].
     */
    public List<Employee> findAllEmployees(Map<String, Object> params) {
        StringBuilder sql = new StringBuilder("select * from ORG_EMPLOYEE where 1=1");
        Map<String, Object> values = new HashMap<String, Object>();
        String userName = StringUtil.safeToString(params.get("webserusername"), "");
        if (!userName.isEmpty()) {
            sql.append(" and USERNAME = :username");
            values.put("username", userName);
        }
        String userIds = StringUtil.safeToString(params.get("userids"), "");
        if (!userIds.isEmpty()) {
            sql.append(" and USERID in (:userids)");
            // The ids are split on commas but not trimmed, so "u101, u102" binds " u102" with its
            // leading space; the whole list goes to the one :userids placeholder of the IN clause.
            values.put("userids", Arrays.asList(userIds.split(",")));
        }
        String orgIds = StringUtil.safeToString(params.get("orgids"), "");
        if (!orgIds.isEmpty()) {
            List<Integer> ids = new ArrayList<Integer>();
            for (String id : orgIds.split(",")) {
                // Each part is trimmed and parsed, so an empty or non-numeric part, as the middle
                // one of "1,,2", throws NumberFormatException; a trailing comma is harmless
                // because split drops trailing empty parts.
                ids.add(Integer.valueOf(id.trim()));
            }
            sql.append(" and OBJID in (:orgids)");
            values.put("orgids", ids);
        }
        // Only an explicit Boolean.FALSE drops employees without a USERID; a missing value, TRUE
        // or the string "false" keeps them.
        if (Boolean.FALSE.equals(params.get("unUser"))) {
            sql.append(" and USERID is not null");
        }
        // Any non-null inservice value is bound as given, with no conversion.
        if (params.get("inservice") != null) {
            sql.append(" and INSERVICE = :inservice");
            values.put("inservice", params.get("inservice"));
        }
        List<Employee> result = new ArrayList<Employee>();
        for (Object o : new MetaDBTemplate().query(sql.append(" order by OBJID").toString(), values)) {
            Map row = (Map) o;
            Employee emp = new Employee();
            // OBJID is read as a Number so any numeric type from the query works, and a row with a
            // null OBJID throws here; only the columns listed below are copied, so PASSWORD and
            // the rest stay unset.
            emp.setId(((Number) row.get("objid")).intValue());
            emp.setUserId((String) row.get("userid"));
            emp.setUserName((String) row.get("username"));
            emp.setEmpName((String) row.get("empname"));
            emp.setSex((String) row.get("sex"));
            emp.setEmail((String) row.get("email"));
            emp.setEmail1((String) row.get("email1"));
            emp.setEmail2((String) row.get("email2"));
            emp.setTel((String) row.get("tel"));
            emp.setTel2((String) row.get("tel2"));
            emp.setMobilePhone((String) row.get("mobilephone"));
            emp.setMobilephone2((String) row.get("mobilephone2"));
            emp.setFax((String) row.get("fax"));
            emp.setFax2((String) row.get("fax2"));
            result.add(emp);
        }
        return result;
    }

    /**
     * Returns PASSWORD of the first row with this USERID, or null when none matches; with several
     * matches the query has no order, so which one comes first is not fixed.
     */
    public String getPwdByEmpUserId(String userId) {
        List rows = new MetaDBTemplate().createSqlQuery("select PASSWORD from ORG_EMPLOYEE where USERID = :userid")
                .setParameter("userid", userId).getResult();
        return rows.isEmpty() ? null : (String) ((Map) rows.get(0)).get("password");
    }

    /**
     * Follows the ORG_EMPLOYEEPOSITION links from the employee to its positions in position-id
     * order, and gives an empty list when there are none; links (101,11) and (101,13) give
     * positions 11 and 13. The position's OBJID goes into setOrgid.
     */
    public List<Position> findPositionsByEmpId(Integer empId) {
        List<Position> result = new ArrayList<Position>();
        List rows = new MetaDBTemplate().createSqlQuery("select p.OBJID, p.NAME from ORG_POSITION p join ORG_EMPLOYEEPOSITION ep"
                + " on ep.POSITIONID = p.OBJID where ep.EMPLOYEEID = :empid order by p.OBJID").setParameter("empid", empId).getResult();
        for (Object o : rows) {
            Position position = new Position();
            position.setOrgid(((Number) ((Map) o).get("objid")).intValue());
            position.setName((String) ((Map) o).get("name"));
            result.add(position);
        }
        return result;
    }

    /**
     * The inner join gives no row when the position does not exist or its DEPARTMENTID matches no
     * department, and null is returned then; otherwise the Department carries only its name.
     */
    public Department getDepartmentByPositionId(Integer positionId) {
        List rows = new MetaDBTemplate().createSqlQuery("select d.NAME from ORG_DEPARTMENT d join ORG_POSITION p"
                + " on p.DEPARTMENTID = d.OBJID where p.OBJID = :positionid").setParameter("positionid", positionId).getResult();
        if (rows.isEmpty()) {
            return null;
        }
        Department department = new Department();
        department.setName((String) ((Map) rows.get(0)).get("name"));
        return department;
    }
}
