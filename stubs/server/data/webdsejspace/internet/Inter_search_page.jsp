<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>DSEDJ Search</title>
</head>
<body>
<h2>搜尋 / Search / Pesquisa</h2>
<form method="get" action="Inter_search_page.jsp">
<input type="search" name="q" placeholder="關鍵字 / Keyword">
<button type="submit">搜尋 / Search</button>
</form>
<p>Stand-in page: searching returns this page again.</p>
</body>
</html>
