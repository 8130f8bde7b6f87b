<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.apache.struts.taglib.TagUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%--
  Status page. Shows the request attributes set by at.iaik.commons.util.WebAppUtil.prepareStatusData:
  statusTitle, statusInfoText, statusSubtitle, statusContent (HTML) and statusForward (name of a
  global forward for the "continue" link). The pages 400.do ... 500.do bring no status data but the
  HTTP status code as parameter "code"; their texts are errors.<code>.title/.subtitle/.content.
--%>
<%
  String code = request.getParameter("code");
  if ((request.getAttribute("statusTitle") == null) && (code != null)) {
    TagUtils tagUtils = TagUtils.getInstance();
    request.setAttribute("statusTitle", tagUtils.message(pageContext, null, null, "errors." + code + ".title"));
    request.setAttribute("statusSubtitle", tagUtils.message(pageContext, null, null, "errors." + code + ".subtitle"));
    request.setAttribute("statusContent", tagUtils.message(pageContext, null, null, "errors." + code + ".content"));
  }
%>
<!DOCTYPE html>
<html:html>
<head>
  <meta charset="UTF-8">
  <title><bean:write name="statusTitle" scope="request" ignore="true"/></title>
</head>
<body>
  <h1><bean:write name="statusTitle" scope="request" ignore="true"/></h1>
  <logic:present name="statusInfoText" scope="request">
    <p><bean:write name="statusInfoText" scope="request"/></p>
  </logic:present>
  <h2><bean:write name="statusSubtitle" scope="request" ignore="true"/></h2>
  <div><bean:write name="statusContent" scope="request" filter="false" ignore="true"/></div>
  <logic:present name="statusForward" scope="request">
    <bean:define id="statusForward" name="statusForward" scope="request" type="java.lang.String"/>
    <p><html:link forward="<%= statusForward %>"><bean:message key="status.continue"/></html:link></p>
  </logic:present>
</body>
</html:html>
