// The map pages' script: shows the point of the query (?lat=..&lon=..&search=visible|none) and reports it
// to the app as alert("(lat, lon), place"). With search=visible, other coordinates can be typed in.
var q = {};
location.search.substring(1).split('&').forEach(function (p) {
  var kv = p.split('=');
  q[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || '');
});
function show(lat, lon) {
  var place = lat.toFixed(5) + ', ' + lon.toFixed(5);
  document.getElementById('pos').textContent = place;
  alert('(' + lat + ', ' + lon + '), ' + place);
}
function move() {
  var v = document.getElementById('coords').value.split(',');
  var lat = parseFloat(v[0]), lon = parseFloat(v[1]);
  if (!isNaN(lat) && !isNaN(lon)) show(lat, lon);
}
if (q.search !== 'visible') document.getElementById('search').style.display = 'none';
show(parseFloat(q.lat) || 0, parseFloat(q.lon) || 0);
