<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>Send centre</title></head>
<body>
<h1>Send centre</h1>
<p>The in-web send pipeline (queue building, queue sending, mail sending) has been told to
    <%= request.getRequestURI().contains("stop") ? "stop" : "start" %>.</p>
<p><a href="startsendcenter.action">Start</a> | <a href="stopsendcenter.action">Stop</a></p>
</body>
</html>
