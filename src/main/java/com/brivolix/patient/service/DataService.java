/*
 * Turns server replies into DTOs for the patient app. Every method except upLoadPicInfo sends the
 * Task's parameter map as a GET query to Constant.getBasePath() through HttpUtils. Each one parses
 * the reply text as a JSONObject, passes it to setTokenout, and copies the "status" field into the
 * DTO's result; only when that equals DATA_SUCCESS does it copy payload fields, mostly as plain
 * strings. setTokenout is the one shared behaviour: on the expired-token code it opens
 * MainActivity with a conflict flag unless the login screen is showing. Failures reach callers
 * either as a null return or as a DTO or list whose result and message hold the server's status
 * and text.
 */
package com.brivolix.patient.service;

import android.content.Intent;
import android.text.TextUtils;

import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.dto.ArticlesDictDto;
import com.brivolix.patient.dto.BaseDto;
import com.brivolix.patient.dto.HosipitalDto;
import com.brivolix.patient.dto.HospitalsandWorkersDto;
import com.brivolix.patient.dto.LessonDateDto;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.LessonItemDto;
import com.brivolix.patient.dto.LessonStepDto;
import com.brivolix.patient.dto.NodeDictDto;
import com.brivolix.patient.dto.OrderInfoDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.dto.WXParamDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.dto.WorkerDto;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no field is ever reassigned, so the methods share nothing but the
 * redirect in setTokenout and can be called in any order.
 */
public class DataService {

    /**
     * Fully qualified class name that is compared against the current activity name, so the
     * expired-token redirect is skipped while the login screen is already in front.
     */
    private static final String USER_LOGIN_ACTIVITY_NAME = "com.brivolix.patient.activity.UserLoginActivity";

    /**
     * Status value for a failed request; every status other than DATA_SUCCESS, this one included,
     * sends a parser down its failure branch.
     */
    public static final String DATA_FAILED = "0";

    /**
     * The "status" value that marks a successful reply; each parser copies payload fields only
     * when status equals this string exactly.
     */
    public static final String DATA_SUCCESS = "1";

    // 错误代码：空数据
    public static final String DATA_EMPTY = "40001";

    // token过期
    public static final String ERROR_TOEKN = "20005";

    // 账户注册
    public static final String ERROR_ZHUCE = "20007";
    /**
     * Query string appended to Constant.getBasePath() to form the multipart upload URL in
     * upLoadPicInfo, the only request here whose address is not just the base path.
     */
    private static final String PATH_UPLOAD_USERICON = "?s=account/upload_usericon";

    /**
     * Looks for the expired-token code ERROR_TOEKN in a parsed reply and, when it matches, starts
     * MainActivity with the boolean extra "conflict" set to true. The start is skipped when
     * AppUtils reports the login activity as current, so no redirect is launched while the user is
     * already on the login screen.
     */
    private static void setTokenout(JSONObject jo) {
        // optString returns "" for a missing key, so replies without errcode fail the equals test
        // and nothing happens.
        String errcode = jo.optString("errcode");
        if (errcode != null && errcode.equals(ERROR_TOEKN)) {
            if (!USER_LOGIN_ACTIVITY_NAME.equals(AppUtils.getCurrentActivityName(ZYBApplication.getContext()))) {
                Intent intent = new Intent(ZYBApplication.getContext(),
                        MainActivity.class);
                // The intent is started from the application context rather than from an activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                ZYBApplication.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Fetches worker entries and maps each object in the reply's "list" array to a
     * WorkUserInfoDto. The return has three shapes: null when the request gave no text; an empty
     * or partly filled list when JSON parsing throws; otherwise a list whose real entries, or one
     * sentinel entry, carry the outcome in result.
     */
    public static List<WorkUserInfoDto> getFriendById(Task task) {
        List<WorkUserInfoDto> list = null;

        String info = HttpUtils.httpGetQuery(Constant.getBasePath(), task.getTaskParam());
        if (info != null) {

            // The list exists before parsing starts, so a JSONException from here on returns it as
            // built so far instead of null.
            list = new ArrayList<WorkUserInfoDto>();
            try {
                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                String result = jo.optString("status");
                // Read once here because both the empty branch and the failure branch copy it into
                // their sentinel entry.
                String errorCode = jo.optString("errcode");
                if (DATA_SUCCESS.equals(result)) {
                    WorkUserInfoDto worker = null;

                    // optJSONArray returns null when "list" is absent or not an array, which
                    // selects the empty branch below.
                    JSONArray ja = jo.optJSONArray("list");
                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject data = ja.getJSONObject(i);
                            worker = new WorkUserInfoDto();
                            worker.worker_id = data.optString("worker_id");
                            worker.realname = data.optString("realname");
                            worker.usericon = data.optString("usericon");
                            worker.check_status = data.optString("check_status");
                            worker.hospital_id = data.optString("hospital_id");
                            worker.fee = data.optString("fee");
                            worker.be_good_at = data.optString("be_good_at");
                            worker.worktitle = data.optString("worktitle");
                            worker.hospital_name = data.optString("hospital_name");
                            worker.hospital_office = data.optString("hospital_office");
                            worker.hxId = data.optString("hxId");
                            worker.focused = data.optString("focused");
                            worker.imagetext_surplus = data.optString("imagetext_surplus");
                            worker.imagetext_validtime = data.optString("imagetext_validtime");
                            worker.phone_fee = data.optString("phone_fee");
                            worker.private_fee = data.optString("private_fee");
                            worker.video_fee = data.optString("video_fee");
                            worker.userType = data.optString("userType");
                            // Each real entry carries result "1", so callers can inspect the first
                            // entry's result whichever shape the list has.
                            worker.result = result;
                            list.add(worker);
                        }
                    }else {
                        // Success without a "list" array gives a single entry whose result is
                        // DATA_EMPTY, with the server text read from "msg" rather than "errmsg",
                        // so an empty answer is told apart from a failure.
                        worker = new WorkUserInfoDto();
                        worker.result = DATA_EMPTY;
                        worker.errcode = errorCode;
                        worker.message = jo.optString("msg");
                        list.add(worker);
                    }

                } else {
                    // Failure gives one entry holding the server status, errcode and "errmsg"
                    // text, with every worker field left unset.
                    WorkUserInfoDto worker = new WorkUserInfoDto();
                    worker.result = result;
                    worker.errcode = errorCode;
                    worker.message = jo.optString("errmsg");
                    list.add(worker);
                }

            } catch (JSONException e) {
                // Only JSONException is caught here; other runtime exceptions propagate to the
                // caller.
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Loads the current user's profile from "arrUserinfo" into a UserDto, together with the
     * top-level "user2dcode" and "versions" values. Returns null when the request gives no text or
     * parsing fails before the dto is created.
     */
    public static UserDto getAPPInfo(Task task) {

        UserDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            if (info != null) {

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                dto = new UserDto();


                // getString throws when "status" is missing; the dto already exists at that point,
                // so the catch returns it with result and every profile field unset rather than
                // null.
                dto.result = jo.getString("status");

                if (DATA_SUCCESS.equals(dto.result)) {

                    JSONObject data = jo.optJSONObject("arrUserinfo");
                    // Without arrUserinfo a success reply yields a dto holding only result,
                    // because even the top-level code and versions are read inside this block.
                    if (data != null) {
                        dto.uid = data.optString("uid");
                        // Keys are renamed on the way in: "username" feeds nickname, "mobileNo"
                        // feeds phoneNumber, and "hxId" feeds hxName. login maps the same keys the
                        // same way, so a change here should be matched there.
                        dto.nickname = data.optString("username");
                        dto.userSex = data.optString("sex");
                        dto.phoneNumber = data.optString("mobileNo");
                        dto.userPic = data.optString("userIcon");
                        dto.province = data.optString("province");
                        dto.city = data.optString("city");
                        dto.area = data.optString("area");
                        dto.hxName = data.optString("hxId");
                        dto.hxPwd = data.optString("hxPwd");
                        // These two come from the top level of the reply, not from arrUserinfo.
                        dto.userQrCode = jo.optString("user2dcode");
                        dto.versions = jo.optString("versions");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Loads one lesson's detail: header fields and dated nodes from "arrLessoninfo", plus content
     * items from the top-level "arrData". The request's "pos" parameter is echoed back in dto.pos.
     * Returns null when there is no reply text or the JSON cannot be parsed.
     */
    public static LessonDto getLessonList(Task task) {
        LessonDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            if (info != null) {

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                dto = new LessonDto();
                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");
                // The cast requires the "pos" parameter to be a String; a missing key simply gives
                // null.
                dto.pos = (String) task.getTaskParam().get("pos");

                if (DATA_SUCCESS.equals(dto.result)) {
                    JSONObject data = jo.optJSONObject("arrLessoninfo");
                    if (data != null) {
                        dto.name = data.optString("name");
                        dto.lessonId = data.optString("lessonId");
                        dto.intro = data.optString("intro");
                        dto.url = data.optString("icon");
                        // An empty or missing "percent" leaves the DTO's own default. Otherwise
                        // the value must be an integer string: "45" gives 45, while "45.5" throws
                        // NumberFormatException, and the catch then returns the dto with result,
                        // message and header fields but no nodes or items.
                        if (!TextUtils.isEmpty(data.optString("percent"))) {
                            dto.percent = Integer.parseInt(data.optString("percent"));
                        }
                        dto.percentIntro = data.optString("dateText");

                        JSONObject jo2;
                        // Dated nodes live inside arrLessoninfo; each becomes a LessonDateDto
                        // holding a name and a date string, kept in reply order.
                        JSONArray ja2 = data.optJSONArray("arrNode");
                        if (ja2 != null) {
                            for (int j = 0; j < ja2.length(); j++) {
                                jo2 = ja2.getJSONObject(j);

                                LessonDateDto item = new LessonDateDto();
                                item.nodeName = jo2.optString("node_name");
                                item.nodeDate = jo2.optString("node_date");
                                dto.dateList.add(item);
                            }
                        }

                        // "arrData" is read from the top-level reply, yet only when arrLessoninfo
                        // is present, since this code sits inside that check; the "class" key is
                        // stored as className.
                        JSONArray ja = jo.optJSONArray("arrData");
                        if (ja != null) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo1 = ja.getJSONObject(i);
                                LessonItemDto item = new LessonItemDto();
                                item.type = jo1.optString("type");
                                item.title = jo1.optString("title");
                                item.intro = jo1.optString("intro");
                                item.className = jo1.optString("class");
                                item.topStory = jo1.optString("topStory");
                                item.url = jo1.optString("url");
                                dto.list.add(item);
                            }
                        }
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Builds the user's lesson list from three arrays in one reply and tags each LessonDto's state
     * by its source array. "arrLesson" gives "0", "arrFinLesson" gives "1" and "arrCancelLesson"
     * gives "2". Entries keep that order (active, then finished, then cancelled), and an absent
     * array adds nothing.
     */
    public static List<LessonDto> getMyLessonList(Task task) {
        List<LessonDto> list = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            if (info != null) {
                JSONObject jo = new JSONObject(info);
                setTokenout(jo);
                // Created only after a successful parse, so null means no reply text or
                // unparseable JSON. An exception later returns the entries collected up to that
                // point.
                list = new ArrayList<LessonDto>();
                String result = jo.optString("status");
                if (DATA_SUCCESS.equals(result)) {
                    LessonDto item;
                    JSONArray lessonArray = jo.optJSONArray("arrLesson");
                    if (lessonArray != null) {
                        for (int i = 0; i < lessonArray.length(); i++) {
                            JSONObject data = lessonArray.getJSONObject(i);
                            item = new LessonDto();
                            item.lessonId = data.optString("lessonId");
                            item.name = data.optString("title");
                            item.intro = data.optString("intro");
                            item.url = data.optString("icon");
                            item.isDefault = data.optString("default");
                            item.state = "0";// 学习中
                            item.result = result;

                            // Each lesson's own "arrNode" array fills its dateList in reply order;
                            // a lesson without one keeps an empty date list.
                            JSONArray nodeArray = data.optJSONArray("arrNode");

                            if (nodeArray != null) {
                                for (int j = 0; j < nodeArray.length(); j++) {
                                    JSONObject jo2 = nodeArray.getJSONObject(j);

                                    LessonDateDto dateItem = new LessonDateDto();
                                    dateItem.nodeName = jo2.optString("node_name");
                                    dateItem.nodeDate = jo2.optString("node_date");
                                    item.dateList.add(dateItem);
                                }
                            }


                            list.add(item);

                        }
                    }


                    // Finished lessons use the same field mapping as active ones and only state
                    // differs, so a mapping change must be made in all three loops.
                    JSONArray finishedArray = jo.optJSONArray("arrFinLesson");
                    if (finishedArray != null) {
                        for (int i = 0; i < finishedArray.length(); i++) {
                            JSONObject data = finishedArray.getJSONObject(i);
                            item = new LessonDto();
                            item.lessonId = data.optString("lessonId");
                            item.name = data.optString("title");
                            item.intro = data.optString("intro");
                            item.url = data.optString("icon");
                            item.isDefault = data.optString("default");
                            item.state = "1";// 学习完成
                            item.result = result;


                            JSONArray nodeArray = data.optJSONArray("arrNode");

                            if (nodeArray != null) {
                                for (int k = 0; k < nodeArray.length(); k++) {
                                    JSONObject jo2 = nodeArray.getJSONObject(k);

                                    LessonDateDto dateItem = new LessonDateDto();
                                    dateItem.nodeName = jo2.optString("node_name");
                                    dateItem.nodeDate = jo2.optString("node_date");
                                    item.dateList.add(dateItem);
                                }
                            }

                            list.add(item);
                        }
                    }


                    // Cancelled lessons go last; a reply holding only this array still yields a
                    // list with entries whose state is "2".
                    JSONArray cancelledArray = jo.optJSONArray("arrCancelLesson");
                    if (cancelledArray != null) {
                        for (int i = 0; i < cancelledArray.length(); i++) {
                            JSONObject data = cancelledArray.getJSONObject(i);
                            item = new LessonDto();
                            item.lessonId = data.optString("lessonId");
                            item.name = data.optString("title");
                            item.intro = data.optString("intro");
                            item.url = data.optString("icon");
                            item.isDefault = data.optString("default");
                            item.state = "2";// 取消学习
                            item.result = result;

                            JSONArray nodeArray = data.optJSONArray("arrNode");

                            if (nodeArray != null) {
                                for (int k = 0; k < nodeArray.length(); k++) {
                                    JSONObject jo2 = nodeArray.getJSONObject(k);

                                    LessonDateDto dateItem = new LessonDateDto();
                                    dateItem.nodeName = jo2.optString("node_name");
                                    dateItem.nodeDate = jo2.optString("node_date");
                                    item.dateList.add(dateItem);
                                }
                            }

                            list.add(item);
                        }
                    }
                } else {
                    // Failure gives a single LessonDto with the status and "errmsg" text and no
                    // lesson fields set.
                    LessonDto item = new LessonDto();
                    item.result = result;
                    item.message = jo.optString("errmsg");
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Sends the request and returns only the outcome: status in result and "errmsg" in message.
     * There is no check on the reply text; any exception from the request or the parse is caught,
     * leaving the return null.
     */
    public static UserDto edit_userinfo(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto = new UserDto();
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Same outcome-only shape as edit_userinfo: result and message from the reply, or null when
     * any step throws.
     */
    public static UserDto sendFeedback(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto = new UserDto();
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Outcome-only like edit_userinfo, but it also stores the request's "lesson_id" parameter in
     * uid, so the caller gets back the id it sent along with the result.
     */
    public static UserDto cancelLesson(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto = new UserDto();
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
            // Runs after result and message are set; if the cast throws because the parameter is
            // not a String, the catch still returns the dto with the outcome filled in.
            dto.uid = (String) task.getTaskParam().get("lesson_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }


    /**
     * Parses a login reply. On success it copies the profile from "arrUserinfo" and the top-level
     * "user2dcode" and "token". The "errmsg" text is copied whatever the status. Returns null only
     * when there is no reply text or parsing fails before the dto is built.
     */
    public static UserDto login(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            if (info != null) {

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);


                dto = new UserDto();
                dto.result = jo.optString("status");

                if (DATA_SUCCESS.equals(dto.result)) {
                    JSONObject data = jo.optJSONObject("arrUserinfo");
                    if (data != null) {
                        dto.uid = data.optString("uid");
                        dto.nickname = data.optString("username");
                        dto.userSex = data.optString("sex");
                        dto.phoneNumber = data.optString("mobileNo");
                        dto.userPic = data.optString("userIcon");
                        dto.province = data.optString("province");
                        dto.city = data.optString("city");
                        dto.area = data.optString("area");
                        dto.hxName = data.optString("hxId");
                        dto.hxPwd = data.optString("hxPwd");
                        dto.userQrCode = jo.optString("user2dcode");
                        // The token comes from the top level, but it is read only when arrUserinfo
                        // exists, so a success reply without the profile object leaves token
                        // unset.
                        dto.token = jo.optString("token");
                    }
                }
                // Outside the status check, so message holds the server's "errmsg" on success as
                // well as on failure.
                dto.message = jo.optString("errmsg");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Returns the outcome of a request whose reply puts its text under "msg" on success and under
     * "errmsg" otherwise; message holds whichever one the status selects.
     */
    public static UserDto getCode(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            JSONObject jo = new JSONObject(info);

            setTokenout(jo);

            dto = new UserDto();
            dto.result = jo.optString("status");
            if (DATA_SUCCESS.equals(dto.result)) {
                dto.message = jo.optString("msg");
            } else {
                dto.message = jo.optString("errmsg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * Posts a multipart form to the base path plus PATH_UPLOAD_USERICON. The Task's "upFile" value
     * becomes the file entry named "img" and every other parameter becomes a form field. The
     * reply's "icon" is stored in userPic. Returns null when the Task has no parameters, the
     * upload returns no text, or the JSON fails to parse.
     */
    public static UserDto upLoadPicInfo(Task task) {
        UserDto dto = null;

        // Raw map: every value must be a String, because the casts below throw ClassCastException
        // otherwise and this method has no catch around them.
        Map map = task.getTaskParam();
        if (map != null) {
            Map<String, String> files = new HashMap<String, String>();
            Map<String, String> params = new HashMap<String, String>();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The key is renamed: callers pass the file under "upFile", and the upload sends
                // it as "img".
                if ("upFile".equals(key)) {
                    files.put("img", (String) map.get(key));
                } else {
                    params.put(key, (String) map.get(key));
                }
            }

            String info = HttpUtils.upLoadFormFile(Constant.getBasePath() + PATH_UPLOAD_USERICON, files, params);
            if (info != null) {

                try {
                    JSONObject jo = new JSONObject(info);
                    setTokenout(jo);
                    dto = new UserDto();
                    // getString throws on a missing "status"; the catch then returns the dto
                    // already built, with result, message and userPic unset.
                    dto.result = jo.getString("status");
                    dto.message = jo.optString("errmsg");
                    dto.userPic = jo.optString("icon");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return dto;
    }

    /**
     * Lists lesson packs from "arrLesson", each with its dated nodes, and marks every entry
     * unselected. Returns null without reply text; on a failed status the list holds one entry
     * with only status and message.
     */
    public static List<LessonDto> getLessonPacks(Task task) {
        List<LessonDto> list = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                list = new ArrayList<LessonDto>();

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                LessonDto lDto;
                String result = jo.optString("status");
                // Read before the status check because only the failure branch uses it.
                String message = jo.optString("errmsg");
                if (DATA_SUCCESS.equals(result)) {

                    JSONArray ja = jo.optJSONArray("arrLesson");

                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            lDto = new LessonDto();

                            JSONObject jo2 = ja.getJSONObject(i);

                            lDto.name = jo2.optString("title");
                            lDto.intro = jo2.optString("intro");
                            lDto.lessonId = jo2.optString("lessonId");
                            lDto.url = jo2.optString("icon");
                            // Every pack starts with isSelected "0"; nothing in this method sets
                            // any other value.
                            lDto.isSelected = "0";
                            lDto.result = result;

                            // Each pack's "arrNode" entries become LessonDateDto items in reply
                            // order; a pack without the array keeps an empty dateList.
                            JSONArray ja2 = jo2.optJSONArray("arrNode");
                            JSONObject data;
                            if (ja2 != null) {
                                for (int j = 0; j < ja2.length(); j++) {
                                    data = ja2.getJSONObject(j);

                                    LessonDateDto item = new LessonDateDto();
                                    item.nodeName = data.optString("node_name");
                                    item.nodeDate = data.optString("node_date");
                                    lDto.dateList.add(item);
                                }
                            }
                            list.add(lDto);
                        }
                    }

                } else {
                    lDto = new LessonDto();
                    lDto.result = result;
                    lDto.message = message;
                    list.add(lDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the same "arrLesson" reply shape as getLessonPacks, but keeps each lesson's "default"
     * flag in isDefault and sets no isSelected value. Returns null without reply text or on a
     * parse failure before the list exists; a failed status gives a single entry with status and
     * message.
     */
    public static List<LessonDto> addLessonForInput(Task task) {
        List<LessonDto> list = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                list = new ArrayList<LessonDto>();

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                LessonDto lDto;
                String result = jo.optString("status");
                String message = jo.optString("errmsg");
                if (DATA_SUCCESS.equals(result)) {

                    JSONArray ja = jo.optJSONArray("arrLesson");

                    if (ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            lDto = new LessonDto();

                            JSONObject jo2 = ja.getJSONObject(i);
                            lDto.lessonId = jo2.optString("lessonId");
                            lDto.name = jo2.optString("title");
                            lDto.intro = jo2.optString("intro");
                            lDto.url = jo2.optString("icon");
                            lDto.isDefault = jo2.optString("default");
                            lDto.result = result;

                            JSONArray ja2 = jo2.optJSONArray("arrNode");
                            JSONObject data;
                            if (ja2 != null) {
                                for (int j = 0; j < ja2.length(); j++) {
                                    data = ja2.getJSONObject(j);

                                    LessonDateDto item = new LessonDateDto();
                                    item.nodeName = data.optString("node_name");
                                    item.nodeDate = data.optString("node_date");
                                    lDto.dateList.add(item);
                                }
                            }
                            list.add(lDto);
                        }
                    }

                } else {
                    lDto = new LessonDto();
                    lDto.result = result;
                    lDto.message = message;
                    list.add(lDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a typed reply: the top-level "type" goes to userType, and on success it decides which
     * id from "arrData" is stored in uid. Message and type are copied whatever the status.
     */
    public static UserDto getQrCodeInfo(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                dto = new UserDto();
                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");
                dto.userType = jo.optString("type");

                if (DATA_SUCCESS.equals(dto.result)) {
                    JSONObject data = jo.optJSONObject("arrData");
                    if (data != null) {
                        // Type "1" stores "docId" and type "3" stores "lessonPacksId"; type "2" or
                        // any other value leaves uid unset, so callers must check userType before
                        // using uid.
                        if ("1".equals(dto.userType)) {
                            dto.uid = data.optString("docId");
                        } else if ("2".equals(dto.userType)) {

                        } else if ("3".equals(dto.userType)) {
                            dto.uid = data.optString("lessonPacksId");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Outcome-only like edit_userinfo: result and message from the reply, or null when any step
     * throws.
     */
    public static UserDto setClassNode(Task task) {
        UserDto dto = null;

        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());

            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto = new UserDto();
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dto;
    }


    /**
     * Loads one worker's details from "workerUserInfo" into a WorkUserInfoDto. It reads the same
     * fields getFriendById reads, plus is_service. The dto is returned from inside the try, so any
     * exception, even one raised after the dto was built, ends at the final return null.
     */
    public static WorkUserInfoDto getDoctorDDetails(Task task) {
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                WorkUserInfoDto dto = new WorkUserInfoDto();

                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");
                JSONObject jo2;
                if (DATA_SUCCESS.equals(dto.result)) {
                    // A success reply must contain workerUserInfo; without it the reads below
                    // throw and the method returns null instead of a dto.
                    jo2 = jo.optJSONObject("workerUserInfo");
                    dto.be_good_at = jo2.optString("be_good_at");
                    dto.check_status = jo2.optString("check_status");
                    dto.fee = jo2.optString("fee");
                    dto.focused = jo2.optString("focused");
                    dto.hospital_id = jo2.optString("hospital_id");
                    dto.hospital_name = jo2.optString("hospital_name");
                    dto.hospital_office = jo2.optString("hospital_office");
                    dto.hxId = jo2.optString("hxId");
                    dto.imagetext_surplus = jo2.optString("imagetext_surplus");
                    dto.imagetext_validtime = jo2.optString("imagetext_validtime");
                    dto.realname = jo2.optString("realname");
                    dto.usericon = jo2.optString("usericon");
                    dto.worker_id = jo2.optString("worker_id");
                    dto.worktitle = jo2.optString("worktitle");
                    dto.userType = jo2.optString("userType");
                    dto.phone_fee = jo2.optString("phone_fee");
                    dto.private_fee = jo2.optString("private_fee");
                    dto.video_fee = jo2.optString("video_fee");
                    dto.is_service = jo2.optString("is_service");
                }
                return dto;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Parses two independent arrays into one HospitalsandWorkersDto: "arrHospital" gives id and
     * name pairs, and "arrWorkers" gives records with owner and recipient ids, names and icons, a
     * target hospital id, an unread value and an updated value, all kept as strings.
     */
    public static Object getHostipalList(Task task) {
        HospitalsandWorkersDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                dto = new HospitalsandWorkersDto();

                JSONObject jo = new JSONObject(info);

                setTokenout(jo);

                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");

                if (DATA_SUCCESS.equals(dto.result)) {

                    // The lists are created only on success, so on a failed status they keep
                    // whatever HospitalsandWorkersDto starts with.
                    dto.hospitals = new ArrayList<>();
                    dto.workers = new ArrayList<>();

                    JSONArray jahos = jo.optJSONArray("arrHospital");
                    if (jahos != null) {
                        for (int i = 0; i < jahos.length(); i++) {
                            JSONObject jo2 = jahos.getJSONObject(i);
                            HosipitalDto hosipitalDto = new HosipitalDto();
                            hosipitalDto.id = jo2.optString("id");
                            hosipitalDto.name = jo2.optString("name");

                            dto.hospitals.add(hosipitalDto);
                        }
                    }

                    // Hospitals and workers are parsed separately; a missing array leaves its list
                    // empty without affecting the other.
                    JSONArray jawork = jo.optJSONArray("arrWorkers");
                    if (jawork != null) {
                        for (int i = 0; i < jawork.length(); i++) {
                            JSONObject jo2 = jawork.getJSONObject(i);
                            WorkerDto workerDto = new WorkerDto();
                            workerDto.content = jo2.optString("content");
                            workerDto.owner_hx_id = jo2.optString("owner_hx_id");
                            workerDto.owner_local_id = jo2.optString("owner_local_id");
                            workerDto.owner_nickname = jo2.optString("owner_nickname");
                            workerDto.owner_usericon = jo2.optString("owner_usericon");
                            workerDto.to_hospital_id = jo2.optString("to_hospital_id");
                            workerDto.to_hx_id = jo2.optString("to_hx_id");
                            workerDto.to_local_id = jo2.optString("to_local_id");
                            workerDto.to_nickname = jo2.optString("to_nickname");
                            workerDto.to_usericon = jo2.optString("to_usericon");
                            workerDto.unread = jo2.optString("unread");
                            workerDto.updated = jo2.optString("updated");

                            dto.workers.add(workerDto);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception discards the partly parsed dto, so callers see either a complete parse
            // or null, never a half-filled object.
            dto = null;
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Reads order fields from "data": two notify URLs, a trade number, total fee, body text, and
     * the image-text surplus and valid time. The catch resets the result to null, as in
     * getHostipalList, so a partial dto never escapes.
     */
    public static Object getOrderInfo(Task task) {
        OrderInfoDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            // Built before the reply is parsed; if anything from here on throws, the catch turns
            // the return back into null.
            dto = new OrderInfoDto();
            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
            if (DATA_SUCCESS.equals(dto.result)) {
                JSONObject jo2 = jo.optJSONObject("data");
                // A success reply without "data" still returns a dto, holding only result and
                // message.
                if (jo2 != null) {
                    dto.alipay_notify_url = jo2.optString("alipay_notify_url");
                    dto.wxpay_notify_url = jo2.optString("wxpay_notify_url");
                    dto.out_trade_no = jo2.optString("out_trade_no");
                    // The fee is kept as the server's string; no numeric conversion or rounding
                    // happens here.
                    dto.total_fee = jo2.optString("total_fee");
                    dto.body = jo2.optString("body");
                    dto.imagetext_surplus = jo2.optString("imagetext_surplus");
                    dto.imagetext_validtime = jo2.optString("imagetext_validtime");
                }
            }
        } catch (Exception e) {
            dto = null;
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Outcome-only call returning result and message as Object; the dto is typed as BaseDto but
     * built as a UserDto, so UserDto is a BaseDto subtype.
     */
    public static Object attentionAdd(Task task) {
        BaseDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            JSONObject jo = new JSONObject(info);
            setTokenout(jo);
            dto = new UserDto();
            dto.result = jo.optString("status");
            dto.message = jo.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Copies prepay parameters from "data" into a WXParamDto: app id, merchant id, nonce, prepay
     * id, result and return codes, return message, signature and trade type. Returns null when
     * there is no reply text or parsing fails before the dto exists.
     */
    public static Object getWXPayParam(Task task) {
        WXParamDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                JSONObject jo = new JSONObject(info);
                setTokenout(jo);
                dto = new WXParamDto();
                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");
                if (DATA_SUCCESS.equals(dto.result)) {
                    // A success reply must include "data"; without it jo2 is null, the next read
                    // throws, and the catch returns the dto holding only result and message.
                    JSONObject jo2 = jo.optJSONObject("data");
                    dto.appid = jo2.optString("appid");
                    dto.mch_id = jo2.optString("mch_id");
                    dto.nonce_str = jo2.optString("nonce_str");
                    dto.prepay_id = jo2.optString("prepay_id");
                    dto.result_code = jo2.optString("result_code");
                    dto.return_code = jo2.optString("return_code");
                    dto.return_msg = jo2.optString("return_msg");
                    // The signature is copied exactly as received; this method does not check it.
                    dto.sign = jo2.optString("sign");
                    dto.trade_type = jo2.optString("trade_type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Builds a LessonStepDto from dated nodes in "node" and articles in "articles", where each
     * article carries its node, node difference, date and date string along with id, subject,
     * intro and url. Returns null without reply text or when parsing fails first.
     */
    public static Object getLessonStep(Task task) {
        LessonStepDto dto = null;
        try {
            String info = HttpUtils.httpGetQuery(Constant.getBasePath(),
                    task.getTaskParam());
            if (info != null) {
                JSONObject jo = new JSONObject(info);
                setTokenout(jo);
                dto = new LessonStepDto();
                dto.result = jo.optString("status");
                dto.message = jo.optString("errmsg");
                if (DATA_SUCCESS.equals(dto.result)) {
                    List<NodeDictDto> nodes = new ArrayList<>();
                    List<ArticlesDictDto> articles = new ArrayList<>();
                    JSONArray nodeArray = jo.optJSONArray("node");
                    JSONArray articleArray = jo.optJSONArray("articles");
                    // Both arrays must be present. If either is missing, nodes and articles both
                    // stay unassigned, so a reply with nodes but no articles yields neither.
                    if (nodeArray != null && articleArray != null) {
                        for (int i = 0; i < nodeArray.length(); i++) {
                            NodeDictDto node = new NodeDictDto();
                            JSONObject jonode = nodeArray.getJSONObject(i);
                            node.node_date = jonode.optString("node_date");
                            node.node_name = jonode.optString("node_name");
                            nodes.add(node);
                        }
                        for (int i = 0; i < articleArray.length(); i++) {
                            ArticlesDictDto article = new ArticlesDictDto();
                            JSONObject joarticle = articleArray.getJSONObject(i);
                            article.id = joarticle.optString("id");
                            article.subject = joarticle.optString("subject");
                            article.intro = joarticle.optString("intro");
                            article.node = joarticle.optString("node");
                            article.node_diff = joarticle.optString("node_diff");
                            article.node_date = joarticle.optString("node_date");
                            article.node_date_string = joarticle.optString("node_date_string");
                            article.url = joarticle.optString("url");
                            articles.add(article);
                        }
                        // Assigned only after both loops finish, so an exception in either loop
                        // leaves both fields unset rather than half filled, and the catch returns
                        // the dto with just result and message.
                        dto.nodes = nodes;
                        dto.articles = articles;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return dto;
    }
}
