// The game's start script: a canvas, a title and one button per host job; each click sends a
// SAL_sendMessage the bridge answers, and the answer is shown under the buttons.
var canvas, answerText;
var lastAnswer = '';

function showAnswer(text) {
    lastAnswer = text;
    SAL_resetElement(answerText, text);
}

// The layout is drawn for a 320 x 470 canvas and scaled by u to the canvas that startRun gets,
// centred on it: the title and buttons start below the host's own views at the top (the log
// label and the age tips icon) and the answer ends above its health line at the bottom.
var u = 1, left = 0, top = 0;

function addButton(label, image, row, message) {
    var y = top + (96 + row * 44) * u;
    var button = SALButton(image, image, '');
    SAL_addElement(canvas, button);
    SAL_setPosition(button, left + 40 * u, y);
    SAL_setElementScale(button, 0.6 * u, 0.6 * u); // the 240 x 64 button images as 144 x 38
    var text = SALText(label, 0);
    SAL_addElement(canvas, text);
    SAL_setTextFontSize(text, Math.round(12 * u));
    SAL_setPosition(text, left + 52 * u, y + 12 * u);
    SAL_addClick(button, function () {
        showAnswer(message.type + ' ...');
        SAL_sendMessage(JSON.stringify(message), function (result, data) {
            showAnswer(message.type + ': ' + JSON.stringify(data));
        });
    });
    return button;
}

function startRun(width, height, platform, platformId, runMode) {
    canvas = SAL_getCanvas(0, 0, width, height);
    u = Math.min(width / 320, height / 470);
    left = (width - 320 * u) / 2;
    top = (height - 470 * u) / 2;
    var title = SALText('丰收之路', 0);
    SAL_addElement(canvas, title);
    SAL_setTextFontSize(title, Math.round(20 * u));
    SAL_setPosition(title, left + 40 * u, top + 64 * u);
    SAL_setTextColor(title, SALColor(255, 255, 255, 255));
    var img = 'http://res.local/img/';
    addButton('设备与用户', img + 'btn_device.png', 0, {type: 'getDeviceAndUser'});
    addButton('登录', img + 'btn_login.png', 1, {type: 'callLogin'});
    addButton('商城', img + 'btn_mall.png', 2, {type: 'callPlatformMall'});
    addButton('购买', img + 'btn_buy.png', 3, {type: 'muxiStartBuy', data: {goodId: '1'}});
    addButton('输入', img + 'btn_input.png', 4, {type: 'setInputFocus', inputValue: ''});
    addButton('繁體中文', img + 'btn_language.png', 5, {type: 'language', data: 'zh-TW'});
    answerText = SALText('', 0);
    SAL_addElement(canvas, answerText);
    SAL_setTextFontSize(answerText, Math.round(12 * u));
    SAL_setElementSize(answerText, Math.round(240 * u), 0); // long answers wrap
    SAL_setPosition(answerText, left + 40 * u, top + 362 * u);
    SAL_setTextColor(answerText, SALColor(255, 235, 59, 255));
}
