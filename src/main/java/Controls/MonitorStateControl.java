/*
 * Carries one screen control's state as plain fields: setters fill them while a state document is
 * read, and getters read them back for whatever draws the control. The value, alignment, state,
 * mode, busy time, alarm, digit and free-text settings, variables and image have getters. The
 * fields declared from date onwards can only be written here. The variables list is created with
 * the object and only grows: addVariable appends to it, and getVariables hands out that same live
 * list, so changes made through it show in the control.
 */
package Controls;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A control of a scada screen as its state document gives it: text or value, image, font,
 * colours, alignment, its state (state, mode, busy time, alarm) and its variables.
 */
public class MonitorStateControl extends Control {

  /**
   * Boxed, so it stays null when no value has been set, which is distinct from zero.
   */
  protected Double value;
  protected String horizontalAlign;
  protected String verticalAlign;
  protected String estado;
  protected String modo;
  /**
   * Null until a busy time is set, unlike alarma, which as a primitive reads false from the start.
   */
  protected Integer tiempoOcupado;
  protected boolean alarma;
  /**
   * Created once and never replaced, so every caller of getVariables shares this one list.
   */
  protected ArrayList<VariableControl> variables = new ArrayList<>();
  protected Integer numberOfDigits;
  /**
   * Set apart from freeText, so a text can be stored while this flag says not to show it.
   */
  protected boolean showFreeText;
  protected String freeText;
  protected Color freeTextColor;
  protected String zeroText;
  protected Color digitColor;
  protected String zeroCharacter;
  protected Color zeroColor;
  protected ImageControl image;
  // Read by no view yet
  protected String date, conditionId, type, confState, fechaOcupado, matrix, arrowPosition, arrowType;
  /**
   * Stored, but this class gives it no getter.
   */
  protected Integer tiempoAlarma;
  protected boolean minusvalido;
  protected Color matrixColor;
  protected Double monoxide, temperature;

  public Double getValue() {
    return value;
  }

  /**
   * Accepts null, which clears any value set before.
   */
  public void setValue(Double aValue) {
    value = aValue;
  }

  public void setDate(String aDate) {
    date = aDate;
  }

  public void setConditionId(String anId) {
    conditionId = anId;
  }

  /** left, center or right. */
  public String getHorizontalAlign() {
    return horizontalAlign;
  }

  public void setHorizontalAlign(String align) {
    horizontalAlign = align;
  }

  /** top, middle or bottom. */
  public String getVerticalAlign() {
    return verticalAlign;
  }

  public void setVerticalAlign(String align) {
    verticalAlign = align;
  }

  public String getEstado() {
    return estado;
  }

  public void setEstado(String aState) {
    estado = aState;
  }

  public String getModo() {
    return modo;
  }

  public void setModo(String aMode) {
    modo = aMode;
  }

  public void setType(String aType) {
    type = aType;
  }

  public void setConfState(String aState) {
    confState = aState;
  }

  /** Busy time in seconds. */
  public Integer getTiempoOcupado() {
    return tiempoOcupado;
  }

  public void setTiempoOcupado(Integer seconds) {
    tiempoOcupado = seconds;
  }

  public void setFechaOcupado(String aDate) {
    fechaOcupado = aDate;
  }

  public void setTiempoAlarma(Integer seconds) {
    tiempoAlarma = seconds;
  }

  public boolean getAlarma() {
    return alarma;
  }

  /**
   * A plain boolean, so it reads false until it is set.
   */
  public void setAlarma(boolean enable) {
    alarma = enable;
  }

  public void setMinusvalido(boolean enable) {
    minusvalido = enable;
  }

  public void setMatrix(String aMatrix) {
    matrix = aMatrix;
  }

  public void setMatrixColor(Color aColor) {
    matrixColor = aColor;
  }

  public void setMonoxide(Double aValue) {
    monoxide = aValue;
  }

  public void setTemperature(Double aValue) {
    temperature = aValue;
  }

  public ArrayList<VariableControl> getVariables() {
    return variables;
  }

  /**
   * Appends without checking for duplicates, so a variable added twice appears twice.
   */
  public void addVariable(VariableControl variable) {
    variables.add(variable);
  }

  public Integer getNumberOfDigits() {
    return numberOfDigits;
  }

  public void setNumberOfDigits(Integer digits) {
    numberOfDigits = digits;
  }

  public boolean getShowFreeText() {
    return showFreeText;
  }

  public void setShowFreeText(boolean enable) {
    showFreeText = enable;
  }

  public String getFreeText() {
    return freeText;
  }

  public void setFreeText(String aText) {
    freeText = aText;
  }

  public Color getFreeTextColor() {
    return freeTextColor;
  }

  public void setFreeTextColor(Color aColor) {
    freeTextColor = aColor;
  }

  public String getZeroText() {
    return zeroText;
  }

  public void setZeroText(String aText) {
    zeroText = aText;
  }

  public Color getDigitColor() {
    return digitColor;
  }

  public void setDigitColor(Color aColor) {
    digitColor = aColor;
  }

  public void setArrowPosition(String aPosition) {
    arrowPosition = aPosition;
  }

  public String getZeroCharacter() {
    return zeroCharacter;
  }

  public void setZeroCharacter(String aCharacter) {
    zeroCharacter = aCharacter;
  }

  public Color getZeroColor() {
    return zeroColor;
  }

  public void setZeroColor(Color aColor) {
    zeroColor = aColor;
  }

  public void setArrowType(String aType) {
    arrowType = aType;
  }

  /** The image, from an image element or an imageDXVMS one, the last that came. */
  public ImageControl getImage() {
    return image;
  }

  public void setImage(ImageControl anImage) {
    image = anImage;
  }
}
