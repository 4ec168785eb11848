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
<p><a href="{Link}"><xsl:if test="Preview"><img src="{Preview}" alt=""/><br/></xsl:if><xsl:value-of select="Name"/></a><br/><xsl:value-of select="Desc"/></p>
</xsl:for-each>
<p><xsl:for-each select="/GCProject/Content/Photo"><a href="{Link}"><img src="{Thumbnail}" alt="{Name}" title="{Name}"/></a><xsl:text> </xsl:text></xsl:for-each></p>
<xsl:for-each select="$c/Pages">
<p><xsl:if test="Previous_page"><a href="{Previous_page/Link}">&lt;&lt;</a><xsl:text> </xsl:text></xsl:if>
<xsl:for-each select="Page"><xsl:choose><xsl:when test="Name=../Current_page"><b><xsl:value-of select="Name"/></b></xsl:when><xsl:otherwise><a href="{Link}"><xsl:value-of select="Name"/></a></xsl:otherwise></xsl:choose><xsl:text> </xsl:text></xsl:for-each>
<xsl:if test="Next_page"><a href="{Next_page/Link}">&gt;&gt;</a></xsl:if></p>
</xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
