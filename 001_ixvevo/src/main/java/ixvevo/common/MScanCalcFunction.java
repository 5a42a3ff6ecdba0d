package ixvevo.common;

// функция расчета скалярной величины в зависимости от текущих параметров
public interface MScanCalcFunction
{
  // получение названия функции
  public String getName();
  
  // получение значения функции
  public double getValue(Object params);
}
