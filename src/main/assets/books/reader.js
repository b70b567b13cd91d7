/*
 * Page script shared by every section file (books/<id>/<id>-section-<N>.html, loaded with
 * <script src="../reader.js"> at the end of the body). The reader activity calls the functions
 * below and the page answers through window.androidInterface. A section file is a body with id
 * "section-N" holding div.page elements (id "page-N") with paragraphs (id "prg-N", numbered through
 * the book) and the fihrist anchors (class "fihrist", ids from fihrist.txt) in front of the
 * paragraph where each entry starts.
 */
var readerStyle = document.createElement('style');
readerStyle.textContent =
    'body{margin:0;padding:0 1em;font-family:serif;line-height:1.7;background:#fff;color:#222}' +
    'body.night{background:#121212;color:#ddd}' +
    '.page{min-height:100vh;box-sizing:border-box;padding:1em 0;border-bottom:1px solid #ccc}' +
    '.pageno{text-align:center;color:#888;font-size:.8em}' +
    '.bookmark-label{display:block;color:#8e0000;font-size:.8em}body.night .bookmark-label{color:#ff8a80}' +
    '.bookmark-label::before{content:attr(data-label)}' +
    '.highlight{background:#fff3b0}body.night .highlight{background:#4a4000}';
document.head.appendChild(readerStyle);

// The paragraph last reported to the activity, so scrolling reports only changes.
var reportedPrg = null;

function paragraphs() {
    return document.querySelectorAll('[id^="prg-"]');
}

// The paragraph at the top of the screen: the first whose bottom is still below the top edge.
function topParagraph() {
    var ps = paragraphs();
    for (var i = 0; i < ps.length; i++) {
        if (ps[i].getBoundingClientRect().bottom > 1) return ps[i];
    }
    return ps[ps.length - 1];
}

function pageOf(el) {
    return el.closest('.page').id;
}

// night is the string 'true' or 'false'; anchor is a paragraph or page id, "bottom", or missing.
function initPage(night, anchor) {
    changeNightMode(night === 'true');
    if (anchor === 'bottom') {
        window.scrollTo(0, document.body.scrollHeight);
    } else if (anchor) {
        var target = document.getElementById(anchor);
        if (target) target.scrollIntoView();
    }
    var pairs = [];
    var anchors = document.querySelectorAll('.fihrist');
    for (var i = 0; i < anchors.length; i++) {
        var prg = anchors[i].nextElementSibling;
        while (prg && !/^prg-/.test(prg.id)) prg = prg.nextElementSibling;
        if (prg) pairs.push(anchors[i].id + ':::' + prg.id);
    }
    androidInterface.receiveFihristPrgMapping(pairs);
    var ps = paragraphs();
    androidInterface.receiveLastPrgOfSection(ps[ps.length - 1].id);
    var p = topParagraph();
    reportedPrg = p.id;
    androidInterface.receiveCurrentPrgAndPage(p.id, pageOf(p));
    androidInterface.initPageFinished();
}

window.addEventListener('scroll', function () {
    var p = topParagraph();
    if (p.id !== reportedPrg) {
        reportedPrg = p.id;
        androidInterface.activePrgChanged(p.id, document.body.id, pageOf(p));
    }
});

function scrollByScreen(direction) {
    window.scrollBy(0, direction * window.innerHeight);
    var p = topParagraph();
    reportedPrg = p.id;
    androidInterface.scrollFinished(p.id, document.body.id, 0, pageOf(p));
}

function scrollDownByPage() {
    scrollByScreen(1);
}

function scrollUpByPage() {
    scrollByScreen(-1);
}

// ms of 1 or less jumps; longer scrolls smoothly. cb runs once the time is up.
function scrollToAnchor(id, ms, cb) {
    var target = document.getElementById(id);
    if (target) target.scrollIntoView({behavior: ms > 1 ? 'smooth' : 'auto'});
    setTimeout(cb, ms);
}

// One label per bookmark name: showing a name again moves its label to the new anchor. The label's
// text is drawn by CSS from data-label, so a selection across it does not carry it.
function showBookmarkLabel(anchorId, name) {
    var labels = document.querySelectorAll('.bookmark-label');
    for (var i = 0; i < labels.length; i++) {
        if (labels[i].dataset.name === name) labels[i].remove();
    }
    var target = document.getElementById(anchorId);
    if (!target) return;
    var label = document.createElement('span');
    label.className = 'bookmark-label';
    label.dataset.name = name;
    label.dataset.label = '\uD83D\uDD16 ' + name;
    target.parentNode.insertBefore(label, target);
}

function highlightParagraph(id) {
    var old = document.querySelector('.highlight');
    if (old) old.classList.remove('highlight');
    var target = document.getElementById(id);
    if (target) target.classList.add('highlight');
}

function changeNightMode(on) {
    document.body.classList.toggle('night', on);
}

// "<LANG>%%%<text>", LANG being the section's lang attribute in upper case, e.g. "FA%%%...".
function getSelectionTextAndItsLangCode() {
    return document.documentElement.lang.toUpperCase() + '%%%' + window.getSelection().toString();
}
