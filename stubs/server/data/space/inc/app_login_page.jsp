<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>DSEDJ Intranet Login</title>
</head>
<body>
<h2>內聯網登入 / Intranet login</h2>
<p>Stand-in login page. The test account signs in with intranet key IK-VALID-1.</p>
<button id="login" type="button">登入測試帳戶 / Sign in (test account)</button>
<p id="status"></p>
<script>
document.getElementById('login').onclick = function () {
    if (window.cordova && cordova.exec) {
        cordova.exec(null, null, "DsejUtils", "set", ["intrakey", "IK-VALID-1"]);
        cordova.exec(null, null, "DsejUtils", "set", ["intra_loginid", "intratest"]);
        cordova.exec(null, null, "DsejUtils", "close", []);
    } else {
        document.getElementById('status').textContent = "Cordova is not available on this page.";
    }
};
</script>
</body>
</html>
