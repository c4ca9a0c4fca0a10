package com.obdenix.sirm.org.busin.service;

import com.obdenix.sirm.org.busin.entity.Department;
import com.obdenix.sirm.org.busin.entity.Employee;
import com.obdenix.sirm.org.busin.entity.Position;

import java.util.List;
import java.util.Map;

/**
 * 组织机构服务: 员工、岗位和部门.
 */
public interface IOrgService {

    /**
     * 按条件查员工: webserusername 用户名, userids / orgids 逗号分隔的用户编号 / 员工编号,
     * unUser 为 false 时只要有登录用户的员工, inservice 为 1 时只要在职员工; 空条件不过滤.
     */
    public List<Employee> findAllEmployees(Map<String, Object> params);

    public String getPwdByEmpUserId(String userId);

    public List<Position> findPositionsByEmpId(Integer empId);

    public Department getDepartmentByPositionId(Integer positionId);
}
