/*
 * Slide flipper. A slide page defines its own flip(slide), which shows the given slide, and then
 * includes this script, served by the phone's HTTP server at /assets/flipper.js with AndroidIP
 * replaced by the server's address (e.g. http://192.168.1.5:8888).
 * Every second the page asks the server for /assets/flip.js, whose answer is "flip('N');" when a
 * note holding "slide#:N" has become the current note, and "flip('');" otherwise. A new slide
 * number goes to the page's flip, and the server is told at /assets/flipped.
 */
var flipperServer = "AndroidIP";
var flipperPageFlip = window.flip;

window.flip = function (slide) {
	if (slide !== "") {
		flipperPageFlip(slide);
		new Image().src = flipperServer + "/assets/flipped?slide=" + encodeURIComponent(slide);
	}
};

function flipperPoll() {
	var script = document.createElement("script");
	script.src = flipperServer + "/assets/flip.js?t=" + new Date().getTime();
	script.onload = script.onerror = function () {
		script.parentNode.removeChild(script);
		setTimeout(flipperPoll, 1000);
	};
	document.getElementsByTagName("head")[0].appendChild(script);
}

flipperPoll();
