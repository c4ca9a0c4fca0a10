<%@ page contentType="text/html;charset=UTF-8" session="false" import="javax.servlet.RequestDispatcher" %>
<!DOCTYPE html>
<html>
<head><title>Send centre</title></head>
<body>
<h1>Send centre</h1>
<p>The in-web send pipeline (queue building, queue sending, mail sending) has been told to
    <%= String.valueOf(request.getAttribute(RequestDispatcher.FORWARD_REQUEST_URI)).contains("stop") ? "stop" : "start" %>.</p>
<p><a href="startsendcenter.action">Start</a> | <a href="stopsendcenter.action">Stop</a></p>
</body>
</html>
