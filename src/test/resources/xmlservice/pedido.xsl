<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:m="urn:mare:pedido" exclude-result-prefixes="m">
	<xsl:output method="xml"/>
	<xsl:template match="/m:pedido">
		<total items="{count(m:item)}" primero="{m:item}"><xsl:value-of select="sum(m:item/@precio)"/></total>
	</xsl:template>
</xsl:stylesheet>
