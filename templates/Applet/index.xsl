<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:variable name="c" select="/GCProject/Constants"/>
<xsl:template match="/">
<html><head><title><xsl:value-of select="$c/Folder_name"/></title></head>
<body style="background:{$c/Background_color};color:{$c/Text_color}">
<h1><xsl:value-of select="$c/Title"/></h1>
<h2><xsl:value-of select="$c/Folder_name"/></h2>
<p><xsl:value-of select="$c/Folder_description"/></p>
<xsl:for-each select="/GCProject/Content/Folder">
<p><a href="{Link}"><xsl:value-of select="Name"/></a><br/><xsl:value-of select="Desc"/></p>
</xsl:for-each>
<xsl:if test="/GCProject/Content/Photo">
<applet code="applet.class" width="800" height="620">
<param name="backcolor" value="{$c/Background_color}"/>
<param name="textcolor" value="{$c/Text_color}"/>
<param name="selectcolor" value="{$c/Select_color}"/>
</applet>
</xsl:if>
</body></html>
</xsl:template>
</xsl:stylesheet>
