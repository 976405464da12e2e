/*
 * Rich text editor of the web note screen (WEditorFragment).
 *
 * The fragment injects this script after every page load and then calls mx_editor.init().
 * Buttons call mx_editor.execCommand(name[, value]). The editor reports back through the
 * "HtmlEditor" bridge:
 *   HtmlEditor.updateButtonStatus(csv, cursorPos) - the active command names, comma separated,
 *       and the caret offset inside the text of the body;
 *   HtmlEditor.showIME(show) - the editor gained (true) or lost (false) the focus.
 * Saving is driven by the fragment itself (HtmlEditor.saveHtml with the page's HTML).
 */
var mx_editor = window.mx_editor || {};

(function (editor) {

    /* Commands whose state is asked from the document, in the order they are reported. */
    var STATE_COMMANDS = [
        'bold',
        'italic',
        'underline',
        'strikeThrough',
        'insertOrderedList',
        'insertUnorderedList',
        'justifyLeft',
        'justifyCenter',
        'justifyRight',
        'justifyFull'
    ];

    function bridge() {
        return window.HtmlEditor;
    }

    function body() {
        return document.body;
    }

    /* The element that holds the caret, or null without a selection. */
    function selectionElement() {
        var selection = window.getSelection ? window.getSelection() : null;
        if (!selection || selection.rangeCount === 0) {
            return null;
        }
        var node = selection.getRangeAt(0).startContainer;
        if (node && node.nodeType !== 1) {
            node = node.parentNode;
        }
        return node;
    }

    /* The nearest enclosing element with one of the given tag names, up to the body. */
    function enclosing(tags) {
        var node = selectionElement();
        while (node && node !== body()) {
            if (node.tagName && tags.indexOf(node.tagName.toUpperCase()) !== -1) {
                return node;
            }
            node = node.parentNode;
        }
        return null;
    }

    /* The caret offset counted in characters of the body text. */
    function caretOffset() {
        var selection = window.getSelection ? window.getSelection() : null;
        if (!selection || selection.rangeCount === 0) {
            return 0;
        }
        var range = selection.getRangeAt(0);
        var before = document.createRange();
        before.selectNodeContents(body());
        try {
            before.setEnd(range.startContainer, range.startOffset);
        } catch (e) {
            return 0;
        }
        return before.toString().length;
    }

    function activeCommands() {
        var active = [];
        for (var i = 0; i < STATE_COMMANDS.length; i++) {
            var name = STATE_COMMANDS[i];
            var on = false;
            try {
                on = document.queryCommandState(name);
            } catch (e) {
                on = false;
            }
            if (on) {
                active.push(name);
            }
        }
        var heading = enclosing(['H1', 'H2']);
        if (heading) {
            active.push(heading.tagName.toLowerCase());
        }
        /* A caret inside a link lights the link button, which is mapped to "insertHtml". */
        if (enclosing(['A'])) {
            active.push('insertHtml');
        }
        return active;
    }

    editor.reportState = function () {
        var b = bridge();
        if (b && b.updateButtonStatus) {
            b.updateButtonStatus(activeCommands().join(','), caretOffset());
        }
    };

    function toggleHeading(tag) {
        var current = enclosing(['H1', 'H2']);
        if (current && current.tagName.toLowerCase() === tag) {
            document.execCommand('formatBlock', false, '<p>');
        } else {
            document.execCommand('formatBlock', false, '<' + tag + '>');
        }
    }

    editor.execCommand = function (name, value) {
        body().focus();
        if (name === 'h1' || name === 'h2') {
            toggleHeading(name);
        } else if (name === 'insertHTML' || name === 'insertHtml') {
            document.execCommand('insertHTML', false, value || '');
        } else if (name === 'hiliteColor') {
            /* Some engines only know backColor; styleWithCSS keeps the colour on a span. */
            document.execCommand('styleWithCSS', false, true);
            if (!document.execCommand('hiliteColor', false, value)) {
                document.execCommand('backColor', false, value);
            }
            document.execCommand('styleWithCSS', false, false);
        } else if (value !== undefined) {
            document.execCommand(name, false, value);
        } else {
            document.execCommand(name, false, null);
        }
        editor.reportState();
    };

    editor.init = function () {
        var b = body();
        if (!b) {
            return;
        }
        b.setAttribute('contenteditable', 'true');
        if (editor.initialized) {
            editor.reportState();
            return;
        }
        editor.initialized = true;

        var report = function () {
            editor.reportState();
        };
        document.addEventListener('selectionchange', report, false);
        b.addEventListener('keyup', report, false);
        b.addEventListener('touchend', report, false);
        b.addEventListener('mouseup', report, false);
        b.addEventListener('input', report, false);

        b.addEventListener('focus', function () {
            var h = bridge();
            if (h && h.showIME) {
                h.showIME(true);
            }
        }, false);
        b.addEventListener('blur', function () {
            var h = bridge();
            if (h && h.showIME) {
                h.showIME(false);
            }
        }, false);

        editor.reportState();
    };

})(mx_editor);
window.mx_editor = mx_editor;
