// The game's start script: a canvas, a title and one button per host job; each click sends a
// SAL_sendMessage the bridge answers, and the answer is shown under the buttons.
var canvas, answerText;
var lastAnswer = '';

function showAnswer(text) {
    lastAnswer = text;
    SAL_resetElement(answerText, text);
}

function addButton(label, image, y, message) {
    var button = SALButton(image, image, '');
    SAL_addElement(canvas, button);
    SAL_setPosition(button, 40, y);
    var text = SALText(label, 0);
    SAL_addElement(canvas, text);
    SAL_setPosition(text, 60, y + 20);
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
    var title = SALText('丰收之路', 0);
    SAL_addElement(canvas, title);
    SAL_setPosition(title, 40, 30);
    SAL_setTextColor(title, SALColor(255, 255, 255, 255));
    var img = 'http://res.local/img/';
    addButton('设备与用户', img + 'btn_device.png', 100, {type: 'getDeviceAndUser'});
    addButton('登录', img + 'btn_login.png', 180, {type: 'callLogin'});
    addButton('商城', img + 'btn_mall.png', 260, {type: 'callPlatformMall'});
    addButton('购买', img + 'btn_buy.png', 340, {type: 'muxiStartBuy', data: {goodId: '1'}});
    addButton('输入', img + 'btn_input.png', 420, {type: 'setInputFocus', inputValue: ''});
    addButton('繁體中文', img + 'btn_language.png', 500, {type: 'language', data: 'zh-TW'});
    answerText = SALText('', 0);
    SAL_addElement(canvas, answerText);
    SAL_setPosition(answerText, 40, 580);
    SAL_setTextColor(answerText, SALColor(255, 235, 59, 255));
}
