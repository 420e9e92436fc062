arguments[0].style.outline = '2px solid red';
