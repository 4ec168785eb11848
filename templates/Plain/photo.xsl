<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:variable name="c" select="/GCProject/Constants"/>
<xsl:variable name="p" select="/GCProject/Content/Photo"/>
<xsl:template match="/">
<html><head><title><xsl:value-of select="$p/Name"/></title></head>
<body style="background:{$c/Background_color};color:{$c/Text_color}">
<p><xsl:for-each select="/GCProject/Content/Prev_photo"><a href="{Link}">&lt;&lt; Previous</a> | </xsl:for-each>
<a href="{$c/Index_link}">Index</a>
<xsl:for-each select="/GCProject/Content/Next_photo"> | <a href="{Link}">Next &gt;&gt;</a></xsl:for-each></p>
<p><img src="{$p/Image}" alt="{$p/Name}"/></p>
<h2><xsl:value-of select="$p/Name"/></h2>
<p><xsl:value-of select="$p/Desc"/></p>
</body></html>
</xsl:template>
</xsl:stylesheet>
