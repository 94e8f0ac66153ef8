/*
 * Pregnancy odds (0..100) of a day from its cycle position and loves.
 * userInfo: {"period": 1 period | 2 safe | 3 fertile | 4 ovulation day, "easyDay": 1..10 (day of
 * the fertile window), "caledar": "yyyy-MM-dd" (optional)}; loves: [{"method": 1 protected | 0, "time": ms}].
 * mode "2": the day's chance (a day without loves keeps its natural chance);
 * mode "1": the chance from the day's loves only (no love, no chance).
 */
var FERTILE_ODDS = [10, 15, 20, 27, 30, 30, 27, 20, 15, 10];
var PERIOD_ODDS = 2;
var SAFE_ODDS = 5;
var OVULATION_ODDS = 33;
var PROTECTED_FACTOR = 0.05;

function baseOdds(info) {
    switch (Number(info.period)) {
        case 1:
            return PERIOD_ODDS;
        case 3:
            var day = Math.min(Math.max(Number(info.easyDay) || 1, 1), 10);
            return FERTILE_ODDS[day - 1];
        case 4:
            return OVULATION_ODDS;
        default:
            return SAFE_ODDS;
    }
}

function dayOdds(info, loves, mode) {
    var base = baseOdds(info);
    if (!loves || loves.length === 0) {
        return mode === "1" ? 0 : base;
    }
    for (var i = 0; i < loves.length; i++) {
        if (Number(loves[i].method) !== 1) {
            return base;
        }
    }
    return Math.max(1, Math.round(base * PROTECTED_FACTOR));
}

function pregnancyOdds(userInfoJson, lovesJson, mode) {
    var info = JSON.parse(userInfoJson);
    var loves = lovesJson ? JSON.parse(lovesJson) : [];
    return String(dayOdds(info, loves, String(mode)));
}

function pregnancyOddsMulty(userInfosJson, lovesListJson, mode) {
    var infos = JSON.parse(userInfosJson);
    var lovesList = lovesListJson ? JSON.parse(lovesListJson) : [];
    var result = [];
    for (var i = 0; i < infos.length; i++) {
        var loves = lovesList[i];
        if (typeof loves === "string") {
            loves = JSON.parse(loves);
        }
        result.push(dayOdds(infos[i], loves || [], String(mode)));
    }
    return JSON.stringify(result);
}
