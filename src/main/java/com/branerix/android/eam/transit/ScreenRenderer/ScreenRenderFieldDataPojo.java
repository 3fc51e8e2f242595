/*
 * Mutable holder for one screen field's attributes. Each attribute is kept as an unparsed String
 * with a plain getter and setter and no validation, so it stays null until set and keeps whatever
 * string it was given.
 */
package com.branerix.android.eam.transit.ScreenRenderer;

/**
 * ScreenRenderSubSectionDataPojo groups instances of this class as rows, each row being a list of
 * these objects.
 */
public class ScreenRenderFieldDataPojo {
    private String mHid;
    private String mId;
    private String mLbl;
    private String mDisp;
    private String mType;
    private String mRq;
    private String mMargin;
    private String mLayout;
    private String mImg;
    private String mStyle;
    private String mEvt;
    private String mVal;

    /**
     * Setters store the reference exactly as given, so null and an empty string stay distinct for
     * readers.
     */
    public void setId(String pId){
        mId=pId;
    }

    public String getMargin() {
        return mMargin;
    }

    public void setMargin(String pMargin) {
        mMargin = pMargin;
    }

    public String getId(){
        return mId;
    }

    public String getLbl() {
        return mLbl;
    }

    public void setLbl(String pLbl) {
        mLbl = pLbl;
    }

    public void setDisp(String pDisp){
        mDisp=pDisp;
    }

    public String getDisp(){
        return mDisp;
    }

    public void setType(String pType){
        mType=pType;
    }

    public String getType(){
        return mType;
    }


    public void setLayout(String pLayout){
        mLayout=pLayout;
    }

    public String getLayout(){
        return mLayout;
    }

    public void setImg(String pImg){
        mImg=pImg;
    }

    public String getImg(){
        return mImg;
    }

    public void setStyle(String pStyle){
        mStyle=pStyle;
    }

    public String getStyle(){
        return mStyle;
    }

    public void setRq(String pRq){
        mRq=pRq;
    }

    public String getRq(){
        return mRq;
    }

    public void setHid(String pHid){
        mHid=pHid;
    }

    public String getHid(){
        return mHid;
    }

    public void setEvt(String pEvt){
        mEvt=pEvt;
    }

    public String getEvt(){
        return mEvt;
    }

    public void setVal(String pVal){
        mVal=pVal;
    }

    public String getVal(){
        return mVal;
    }
}
