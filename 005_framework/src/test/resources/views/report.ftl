${title}
<#list rows as row>${row}
</#list>