<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>DSEDJ Portal Login</title>
</head>
<body>
<h2>教育及青年發展局 — 登入 / Login</h2>
<p>Stand-in login page. The test account signs in with portal key PK-VALID-1.</p>
<button id="login" type="button">登入測試帳戶 / Sign in (test account)</button>
<p id="status"></p>
<script>
document.getElementById('login').onclick = function () {
    var values = [["portalkey", "PK-VALID-1"], ["portal_loginid", "testuser"], ["gid", "G001"],
        ["ocode", "T0001"], ["name_c", "測試用戶"], ["name_e", "Test User"], ["name_p", "Utilizador de teste"],
        ["gidname_c", "教師"], ["gidname_e", "Teacher"], ["gidname_p", "Docente"], ["action", "loginPortal"]];
    if (window.cordova && cordova.exec) {
        values.forEach(function (v) { cordova.exec(null, null, "DsejUtils", "set", v); });
        cordova.exec(null, null, "DsejUtils", "close", []);
    } else {
        document.getElementById('status').textContent = "Cordova is not available on this page.";
    }
};
</script>
</body>
</html>
