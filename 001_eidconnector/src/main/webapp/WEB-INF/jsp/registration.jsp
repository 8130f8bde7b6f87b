<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%--
  Registration page (input of registration.do): create a new Moodle account or connect the eID to
  an existing one. The messages saved by RegistrationAction.submit are shown next to their fields.
--%>
<!DOCTYPE html>
<html:html>
<head>
  <meta charset="UTF-8">
  <title><bean:message key="registration.title"/></title>
</head>
<body>
  <h1><bean:message key="registration.title"/></h1>
  <p><bean:message key="registration.info"/></p>
  <html:messages id="message" property="org.apache.struts.action.GLOBAL_MESSAGE">
    <p class="error"><bean:write name="message"/></p>
  </html:messages>
  <html:form action="/registration">
    <input type="hidden" name="method" value="submit">
    <p>
      <label><html:radio property="registrationType" value="NEW_ACCOUNT"/>
        <bean:message key="registration.newAccount"/></label>
    </p>
    <p>
      <label><html:radio property="registrationType" value="EXISTING_ACCOUNT"/>
        <bean:message key="registration.existingAccount"/></label>
    </p>
    <p>
      <label for="moodleUserName"><bean:message key="registration.moodleUserName"/></label>
      <html:text property="moodleUserName" styleId="moodleUserName"/>
      <html:messages id="message" property="moodleUserName">
        <span class="error"><bean:write name="message"/></span>
      </html:messages>
    </p>
    <p>
      <label for="moodlePassword"><bean:message key="registration.moodlePassword"/></label>
      <html:password property="moodlePassword" styleId="moodlePassword" redisplay="false"/>
      <html:messages id="message" property="moodlePassword">
        <span class="error"><bean:write name="message"/></span>
      </html:messages>
    </p>
    <p>
      <html:submit><bean:message key="registration.submit"/></html:submit>
      <html:cancel><bean:message key="registration.cancel"/></html:cancel>
    </p>
  </html:form>
</body>
</html:html>
