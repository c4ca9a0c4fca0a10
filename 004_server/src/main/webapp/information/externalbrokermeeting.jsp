<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="sirm" uri="/sirm-tags" %>
<%-- One external broker meeting: externalbrokermeeting.jsp?objid=N --%>
<sirm:pageload action="com.obdenix.sirm.web.information.externalbrokermeeting.ExternalBrokerMeetingAction.loadpage"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>外部券商会议</title>
</head>
<body>
<h3>${detail.title}</h3>
<p>会议时间: ${meetingtime}</p>
<p>股票\行业: ${security}</p>
<div>${topic}</div>
</body>
</html>
