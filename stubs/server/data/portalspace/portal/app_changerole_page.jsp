<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>DSEDJ Change Role</title>
</head>
<body>
<h2>切換身份 / Change role</h2>
<p>Stand-in page: the test account has one role, 教師 / Teacher (G001).</p>
</body>
</html>
